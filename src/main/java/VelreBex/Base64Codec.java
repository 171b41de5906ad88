package VelreBex;

import java.util.Arrays;

/**
 * Byte copies for the ASN.1 decoder.
 */
public class Base64Codec
{
  /** The length bytes from offset. */
  public static byte[] copy(byte[] data, int offset, int length) { return Arrays.copyOfRange(data, offset, offset + length); }

  /** The text without the white space around it; "" for none. */
  public static String normalize(String text) { return text == null ? "" : text.trim(); }

  /** The number in decimal, with zeros before it up to the width. */
  public static String formatNumber(long value, int width)
  {
    StringBuilder sb = new StringBuilder(Long.toString(value));
    while (sb.length() < width) sb.insert(0, '0');
    return sb.toString();
  }

  /** The SHA-1 digest of the data (a certificate's fingerprint). */
  public static byte[] digest(byte[] data)
  {
    try
    {
      return java.security.MessageDigest.getInstance("SHA-1").digest(data);
    }
    catch (java.security.NoSuchAlgorithmException e)
    {
      throw new NtlmException(e.getMessage());
    }
  }

  /** The bytes in hex. */
  public static String toHex(byte[] data) { return ComFunc.toHexString(data); }
}
