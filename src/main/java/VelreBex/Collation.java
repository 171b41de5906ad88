package VelreBex;

import java.nio.charset.Charset;

/**
 * A SQL Server collation. Its value is the first four collation bytes read big-endian, shifted
 * left 8 and or-ed with the SortId; the bytes hold the LCID (20 bits, little-endian) and flags.
 */
public class Collation
{
  private final String name;
  private final long value;
  private Charset charset;

  public Collation(String name, long value)
  {
    this.name = name;
    this.value = value;
  }

  public long getValue()
  {
    return value;
  }

  public byte getSortId()
  {
    return (byte) value;
  }

  public int getLcid()
  {
    return (int) ((value >>> 32 & 0xFF) | (value >>> 16 & 0xFF00) | (value & 0xF0000));
  }

  /**
   * The code page of the SortId, or of the LCID where the SortId is 0.
   */
  public Charset getCharset()
  {
    if (charset == null)
    {
      Charset found = Charsets.charsetFor(getSortId() & 0xFF, getLcid());
      charset = found == null ? Charsets.DEFAULT : found;
    }
    return charset;
  }

  public byte[] encode(String text)
  {
    return text.getBytes(getCharset());
  }

  public String decode(byte[] data, int offset, int length)
  {
    return new String(data, offset, length, getCharset());
  }

  @Override
  public String toString()
  {
    return name;
  }
}
