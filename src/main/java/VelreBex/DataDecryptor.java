package VelreBex;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an Always Encrypted cell (AEAD_AES_256_CBC_HMAC_SHA256): version byte 1, a 32-byte
 * HMAC-SHA256, a 16-byte IV, then AES-256-CBC ciphertext. The readers hand it only the cell
 * encryption key, so the MAC is not checked here. {@code encrypt} makes the ciphertext part.
 */
public class DataDecryptor
{
  public byte[] decrypt(byte[] key, byte[] cipherText) throws Exception
  {
    if (cipherText.length < 1 + 32 + 16 || cipherText[0] != 1)
      throw new TdsException(0, ErrorMessages.invalidLength(cipherText.length, "encrypted value"));
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(cipherText, 33, 16));
    return cipher.doFinal(cipherText, 49, cipherText.length - 49);
  }

  public byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws Exception
  {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    return cipher.doFinal(data);
  }
}
