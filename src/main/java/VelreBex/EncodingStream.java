package VelreBex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Where an encoding stream writes its header, encoded data and trailer; each piece written
 * is also handed to the sink, when there is one.
 */
public class EncodingStream
{
  private final OutputStream out;
  private final ByteSink sink;

  public EncodingStream(OutputStream out, ByteSink sink) {
    this.out = out;
    this.sink = sink;
  }

  public void writeBytes(byte[] data, int offset, int length) throws IOException {
    out.write(data, offset, length);
    if (sink != null) sink.writeSafe(data, offset, length);
  }

  public void writeByte(int value) throws IOException {
    writeBytes(new byte[] {(byte) value}, 0, 1);
  }

  public void flush() throws IOException { out.flush(); }

  public void close() throws IOException { out.close(); }
}
