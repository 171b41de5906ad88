package VelreBex;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;

/**
 * Reads inflated data from a deflate stream inside a container; at the end of the deflate data
 * it calls verifyChecksum(), which reads the container's trailer through readTrailer().
 */
public class InflatingInputStream extends InputStream
{
  protected final InputStream source;
  protected long bytesRead;
  private final InflateEngine inflater;
  private final byte[] buf;
  private int filled;
  private boolean finished;

  public InflatingInputStream(InputStream source, InflateEngine inflater, int bufferSize) {
    this.source = source;
    this.inflater = inflater;
    this.buf = new byte[bufferSize];
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (finished) return -1;
    if (len == 0) return 0;
    try {
      int n;
      while ((n = inflater.inflate(b, off, len)) == 0) {
        if (inflater.finished()) {
          finished = true;
          verifyChecksum();
          return -1;
        }
        if (inflater.needsDictionary()) throw new IOException("Dictionaries are not supported.");
        filled = source.read(buf, 0, buf.length);
        if (filled < 0) throw new EOFException("Unexpected end of the compressed stream.");
        bytesRead += filled;
        inflater.setInput(buf, 0, filled);
      }
      return n;
    } catch (DataFormatException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** Checks the trailer once the deflate data has ended. */
  protected void verifyChecksum() throws IOException {
  }

  /** The count bytes after the deflate data. */
  protected byte[] readTrailer(int count) throws IOException {
    byte[] trailer = new byte[count];
    int have = Math.min(inflater.getRemaining(), count);
    System.arraycopy(buf, filled - inflater.getRemaining(), trailer, 0, have);
    while (have < count) {
      int c = source.read();
      if (c < 0) throw new EOFException("The trailer is missing.");
      bytesRead++;
      trailer[have++] = (byte) c;
    }
    return trailer;
  }
}
