package VelreBex;

import java.util.Arrays;

/**
 * A QUIC packet buffer with one cursor: bytes are written and read at its position; lengths are
 * QUIC variable-length integers (RFC 9000 16).
 */
public class ByteStream
{
  private byte[] data;
  private int count;
  private int pos;

  public ByteStream() { this(new byte[0]); }

  public ByteStream(byte[] received) { this.data = received; this.count = received.length; }

  public int position() { return pos; }

  public void writeByte(int b) {
    if (pos == data.length) data = Arrays.copyOf(data, Math.max(16, pos * 2));
    data[pos++] = (byte) b;
    count = Math.max(count, pos);
  }

  public void writeBytes(byte[] bytes) { for (byte b : bytes) writeByte(b); }

  public void writeLength(long v) {
    int n = v < 64 ? 1 : v < 16384 ? 2 : v < 1073741824 ? 4 : 8;
    int prefix = n == 1 ? 0 : n == 2 ? 1 : n == 4 ? 2 : 3;
    for (int i = n - 1; i >= 0; i--) writeByte((int) (v >>> (8 * i)) | (i == n - 1 ? prefix << 6 : 0));
  }

  public int readByte() { return data[pos++] & 0xFF; }

  public byte[] readBytes(int n) {
    byte[] b = Arrays.copyOfRange(data, pos, pos + n);
    pos += n;
    return b;
  }

  public long readLength() {
    int first = readByte();
    long v = first & 0x3F;
    for (int i = 1; i < 1 << (first >>> 6); i++) v = v << 8 | readByte();
    return v;
  }

  public byte[] toByteArray() { return Arrays.copyOf(data, count); }
}
