package VelreBex;

import java.nio.charset.Charset;

/**
 * Where the codec writes TDS bytes: little-endian unless the name says big-endian.
 */
public interface ByteSink
{
  void writeByte(int value);

  void writeUInt16(int value);

  void writeInt32(int value);

  void writeInt64(long value);

  void writeInt32BigEndian(int value);

  void writeBytes(byte[] data);

  static byte[] encode(String text, Charset charset)
  {
    return text.getBytes(charset);
  }
}
