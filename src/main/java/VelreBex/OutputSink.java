package VelreBex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A coder's output: a stream written in pieces (errors as ErrorCodeException) or handed over whole.
 */
public class OutputSink
{
  private final OutputStream out;

  public OutputSink(OutputStream out) { this.out = out; }

  public OutputStream openOutput() { return out; }

  public void write(byte[] buffer, int offset, int length) {
    try {
      out.write(buffer, offset, length);
    } catch (IOException e) {
      throw new ErrorCodeException(e);
    }
  }
}
