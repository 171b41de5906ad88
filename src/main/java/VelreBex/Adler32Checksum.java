package VelreBex;

import java.util.zip.Adler32;

/**
 * The Adler-32 of the data read (zlib trailer), big-endian as zlib stores it.
 */
public class Adler32Checksum extends Adler32
{
  public byte[] toBytes() {
    long v = getValue();
    return new byte[] {(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
  }
}
