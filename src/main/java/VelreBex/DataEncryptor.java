package VelreBex;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;

/** Encrypts through a javax.crypto.Cipher, whose calls these are. */
class DataEncryptor
{
    private final Cipher cipher;

    public DataEncryptor(Cipher cipher) {
        this.cipher = cipher;
    }

    public int update(byte[] in, int offset, int length, byte[] out, int outOffset) throws GeneralSecurityException {
        return cipher.update(in, offset, length, out, outOffset);
    }

    public byte[] doFinal(byte[] in, int offset, int length) throws GeneralSecurityException {
        return cipher.doFinal(in, offset, length);
    }

    public int getBlockSize() {
        return cipher.getBlockSize();
    }

    public int getOutputSize(int inputLength) {
        return cipher.getOutputSize(inputLength);
    }
}
