package VelreBex;

import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts an Always Encrypted cell (AEAD_AES_256_CBC_HMAC_SHA256): version byte 1, a 32-byte
 * HMAC-SHA256, a 16-byte IV, then AES-256-CBC ciphertext. The readers hand it the cell
 * encryption key followed by the cell MAC key ({@link #cellKey}); the MAC covers the version byte,
 * IV, ciphertext and the version's length byte 1. {@code encrypt} makes the ciphertext part.
 */
public class DataDecryptor
{
  public byte[] decrypt(byte[] key, byte[] cipherText) throws Exception
  {
    if (cipherText.length < 1 + 32 + 16 || cipherText[0] != 1)
      throw new TdsException(0, ErrorMessages.invalidLength(cipherText.length, "encrypted value"));
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, 32, 32, "HmacSHA256"));
    mac.update(cipherText, 0, 1);
    mac.update(cipherText, 33, cipherText.length - 33);
    mac.update((byte) 1);
    if (!MessageDigest.isEqual(mac.doFinal(), Arrays.copyOfRange(cipherText, 1, 33)))
      throw new TdsException(0, "The MAC of an encrypted value does not match its column encryption key.");
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, 0, 32, "AES"), new IvParameterSpec(cipherText, 33, 16));
    return cipher.doFinal(cipherText, 49, cipherText.length - 49);
  }

  public static byte[] cellKey(byte[] encryptionKey, byte[] macKey)
  {
    if (encryptionKey == null || macKey == null)
      return null;
    byte[] key = Arrays.copyOf(encryptionKey, 64);
    System.arraycopy(macKey, 0, key, 32, 32);
    return key;
  }

  public byte[] encrypt(byte[] key, byte[] iv, byte[] data) throws Exception
  {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    return cipher.doFinal(data);
  }
}
