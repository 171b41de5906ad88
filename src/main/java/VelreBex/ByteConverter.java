package VelreBex;

import java.nio.charset.Charset;

/**
 * Puts values into byte arrays, little-endian as TDS sends them.
 */
public class ByteConverter
{
  /**
   * The text in the charset; no text gives no bytes.
   */
  public static byte[] toBytes(String text, Charset charset)
  {
    return text == null ? new byte[0] : text.getBytes(charset);
  }

  public static void putInt16(byte[] target, int offset, int value)
  {
    target[offset] = (byte) value;
    target[offset + 1] = (byte) (value >>> 8);
  }

  public static void putInt32(byte[] target, int offset, int value)
  {
    putInt16(target, offset, value);
    putInt16(target, offset + 2, value >>> 16);
  }

  public static void putUInt32(byte[] target, int offset, long value)
  {
    putInt32(target, offset, (int) value);
  }

  public static void putInt64(byte[] target, int offset, long value)
  {
    putInt32(target, offset, (int) value);
    putInt32(target, offset + 4, (int) (value >>> 32));
  }

  public static byte[] floatToBytes(float value)
  {
    byte[] bytes = new byte[4];
    putInt32(bytes, 0, Float.floatToIntBits(value));
    return bytes;
  }

  public static byte[] doubleToBytes(double value)
  {
    byte[] bytes = new byte[8];
    putInt64(bytes, 0, Double.doubleToLongBits(value));
    return bytes;
  }
}
