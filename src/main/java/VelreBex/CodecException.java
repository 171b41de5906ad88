package VelreBex;

/**
 * An error packing or unpacking a codec's data.
 */
public class CodecException extends Exception
{
  public CodecException(String message) { super(message); }
}
