package VelreBex;

/**
 * Hex text of bytes.
 */
public class HexUtil
{
  public static String toHex(byte[] data) {
    StringBuilder sb = new StringBuilder();
    for (byte b : data) sb.append(String.format("%02x", b));
    return sb.toString();
  }
}
