package VelreBex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An encoding output stream: the header (before the first data unless already active), the
 * data through the encoder, then on close the encoder's end and the trailer.
 */
public abstract class OutputStreamBase extends OutputStream
{
  protected EncodingStream target;
  protected Encoder encoder;
  protected boolean closed;
  protected boolean active;

  protected void writeHeader() throws IOException {
  }

  protected void writeTrailer() throws IOException {
  }

  /** By default a sync flush of the encoder. */
  protected void flushInternal() throws IOException {
    encoder.flush();
  }

  /** By default closes the stream written to. */
  protected void closeInternal() throws IOException {
    target.close();
  }

  private void begin() throws IOException {
    if (closed) throw new IOException("The stream is closed.");
    if (!active) {
      active = true;
      writeHeader();
    }
  }

  /** A little-endian 32-bit value. */
  protected void writeInt(int value) throws IOException {
    for (int i = 0; i < 4; i++) target.writeByte(value >>> (8 * i));
  }

  @Override
  public void write(int b) throws IOException {
    write(new byte[] {(byte) b}, 0, 1);
  }

  @Override
  public void write(byte[] buf, int off, int len) throws IOException {
    begin();
    encoder.encode(buf, off, len);
  }

  @Override
  public void flush() throws IOException {
    begin();
    flushInternal();
    target.flush();
  }

  @Override
  public void close() throws IOException {
    if (closed) return;
    begin();
    encoder.finish();
    writeTrailer();
    closed = true;
    closeInternal();
  }
}
