package VelreBex;

/**
 * {@link ByteConverter} under the name the FEDAUTH login uses.
 */
final class StringCodec extends ByteConverter
{
  static byte[] encode(String text, java.nio.charset.Charset charset)
  {
    return toBytes(text, charset);
  }
}
