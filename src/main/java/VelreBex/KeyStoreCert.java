package VelreBex;

import java.security.MessageDigest;
import java.security.cert.Certificate;

/**
 * A column master key found in a key store: its certificate and PKCS#8 encoded private key.
 */
public class KeyStoreCert
{
  public final Certificate certificate;
  public final byte[] encoded;

  public KeyStoreCert(Certificate certificate, byte[] encoded)
  {
    this.certificate = certificate;
    this.encoded = encoded;
  }

  /**
   * The SHA-1 of the certificate, in upper-case hex, as key paths name it.
   */
  public String getThumbprint()
  {
    try
    {
      byte[] hash = MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded());
      StringBuilder text = new StringBuilder();
      for (byte b : hash) text.append(String.format("%02X", b & 0xFF));
      return text.toString();
    }
    catch (Exception e)
    {
      throw new TdsException(0, ErrorCodeException.describe(e));
    }
  }
}
