package VelreBex;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Raw deflate (no zlib header or trailer); flush() ends with a sync flush (00 00 FF FF).
 */
public class RawDeflaterStream extends DeflaterOutputStream
{
  public RawDeflaterStream(OutputStream out) {
    super(out, new Deflater(Deflater.DEFAULT_COMPRESSION, true), true);
  }

  @Override
  public void close() throws IOException {
    try { super.close(); } finally { def.end(); }
  }
}
