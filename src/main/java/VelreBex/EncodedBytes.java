package VelreBex;

/**
 * The DER bytes of an encoded element.
 */
public class EncodedBytes
{
  public final byte[] data;

  public EncodedBytes(byte[] data) { this.data = data; }
}
