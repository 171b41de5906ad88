package VelreBex;

import java.io.CharArrayReader;

/**
 * A character value read as a stream.
 */
public class CharStream extends CharArrayReader
{
  public CharStream(char[] chars)
  {
    super(chars);
  }
}
