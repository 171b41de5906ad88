package VelreBex;

import java.io.ByteArrayOutputStream;

/**
 * Bytes gathered piece by piece (a reply read in parts).
 */
public class TextBuilder
{
  private final ByteArrayOutputStream data = new ByteArrayOutputStream();

  public void append(byte[] bytes) { data.write(bytes, 0, bytes.length); }

  public byte[] toBytes() { return data.toByteArray(); }

  public void clear() { data.reset(); }

  public static boolean endsWith(byte[] data, byte[] suffix) {
    if (data.length < suffix.length) return false;
    for (int i = 0; i < suffix.length; i++) {
      if (data[data.length - suffix.length + i] != suffix[i]) return false;
    }
    return true;
  }

  public byte[] getBytes() { return toBytes(); }

  public int length() { return data.size(); }

  /** Removes count bytes from index start. */
  public void remove(int start, int count) {
    byte[] all = data.toByteArray();
    data.reset();
    data.write(all, 0, start);
    data.write(all, start + count, all.length - start - count);
  }
}
