package VelreBex;

import java.io.ByteArrayOutputStream;

/**
 * Writes DER: tag, definite length (short form under 128, else long form), content.
 * wrap(tag) turns all written so far into the content of one element.
 */
public class DerWriter
{
  private ByteArrayOutputStream out = new ByteArrayOutputStream();

  public void write(byte[] data) { out.write(data, 0, data.length); }

  public void write(EncodedBytes encoded) { write(encoded.data); }

  public void writeTagged(byte[] content, int tag) {
    out.write(tag);
    int n = content.length;
    if (n < 128) out.write(n);
    else {
      int bytes = n < 0x100 ? 1 : n < 0x10000 ? 2 : n < 0x1000000 ? 3 : 4;
      out.write(0x80 | bytes);
      for (int i = bytes - 1; i >= 0; i--) out.write(n >>> (8 * i));
    }
    write(content);
  }

  /** A BIT STRING of whole bytes: no unused bits. */
  public void writeBitString(byte[] bits, int tag) {
    byte[] content = new byte[bits.length + 1];
    System.arraycopy(bits, 0, content, 1, bits.length);
    writeTagged(content, tag);
  }

  public void wrap(int tag) {
    byte[] content = toByteArray();
    out = new ByteArrayOutputStream();
    writeTagged(content, tag);
  }

  public byte[] toByteArray() { return out.toByteArray(); }

  public EncodedBytes toEncoded() { return new EncodedBytes(toByteArray()); }
}
