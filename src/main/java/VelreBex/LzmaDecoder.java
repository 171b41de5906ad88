package VelreBex;

import java.io.IOException;
import java.io.InputStream;
import org.tukaani.xz.LZMAInputStream;

/**
 * Reads .lzma data through org.tukaani:xz; initialize() reads its header. Read errors come as
 * ErrorCodeException.
 */
public class LzmaDecoder
{
  private final InputStream in;
  private LZMAInputStream lzma;

  public LzmaDecoder(InputStream in) { this.in = in; }

  public void initialize() {
    try {
      lzma = new LZMAInputStream(in);
    } catch (IOException e) {
      throw new ErrorCodeException(e);
    }
  }

  public int read(byte[] buffer, int offset, int length) {
    try {
      return lzma.read(buffer, offset, length);
    } catch (IOException e) {
      throw new ErrorCodeException(e);
    }
  }

  public void close() {
    try {
      if (lzma != null) lzma.close(); else in.close();
    } catch (IOException e) {
      throw new ErrorCodeException(e);
    }
  }
}
