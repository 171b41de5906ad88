package VelreBex;

import java.util.Arrays;

/**
 * Byte copies for the ASN.1 decoder.
 */
public class Base64Codec
{
  /** The length bytes from offset. */
  public static byte[] copy(byte[] data, int offset, int length) { return Arrays.copyOfRange(data, offset, offset + length); }
}
