package VelreBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * A coder's input: a stream read in pieces or handed over whole.
 */
public class InputSource
{
  private final InputStream in;

  public InputSource(InputStream in) { this.in = in; }

  public int read(byte[] buffer, int offset, int length) throws IOException { return in.read(buffer, offset, length); }

  public InputStream openInput() { return in; }
}
