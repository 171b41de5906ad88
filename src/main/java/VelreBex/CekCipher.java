package VelreBex;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Derives the cell keys of a column encryption key (HMAC-SHA256 of the label under the root key)
 * and hashes the signed part of an encrypted key value (SHA-256).
 */
public class CekCipher
{
  private final MessageDigest digest;

  public CekCipher()
  {
    try
    {
      digest = MessageDigest.getInstance("SHA-256");
    }
    catch (Exception e)
    {
      throw new TdsException(0, ErrorCodeException.describe(e));
    }
  }

  public byte[] deriveKey(byte[] rootKey, byte[] label) throws Exception
  {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(rootKey, "HmacSHA256"));
    return mac.doFinal(label);
  }

  public void update(byte[] data)
  {
    digest.update(data);
  }

  /** The SHA-256 of what update was given since the last call; it starts anew. */
  public byte[] digest()
  {
    return digest.digest();
  }
}
