package VelreBex;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Where bytes are written (the codec's TDS bytes: little-endian unless the name says big-endian).
 */
public interface ByteSink
{
  default void writeByte(int value) { writeBytes(new byte[] {(byte) value}); }

  default void writeUInt16(int value) { writeBytes(new byte[] {(byte) value, (byte) (value >>> 8)}); }

  default void writeInt32(int value) { writeUInt16(value); writeUInt16(value >>> 16); }

  default void writeInt64(long value) { writeInt32((int) value); writeInt32((int) (value >>> 32)); }

  default void writeInt32BigEndian(int value) { writeBytes(new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value}); }

  /** Each implementation writes through this or through writeSafe. */
  default void writeBytes(byte[] data) { writeSafe(data, 0, data.length); }

  /** Writes length bytes of data from offset. */
  default void writeSafe(byte[] data, int offset, int length) { writeBytes(Arrays.copyOfRange(data, offset, offset + length)); }

  static byte[] encode(String text, Charset charset)
  {
    return text.getBytes(charset);
  }
}
