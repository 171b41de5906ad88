package VelreBex;

/**
 * The name the codec gives the in-memory reader of a byte array.
 */
public class ByteReader extends ByteArrayBufferReader
{
  public ByteReader(byte[] data)
  {
    super(data);
  }
}
