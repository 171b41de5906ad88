package VelreBex;

import java.io.IOException;
import java.util.zip.Deflater;

/**
 * Deflates what it is given into raw deflate blocks, written to its stream or handed to the
 * options' sink.
 */
public class Encoder
{
  private final EncodingStream target;
  private final EncoderOptions options;
  private final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
  private final byte[] block;

  public Encoder(EncodingStream target) { this(target, new EncoderOptions(8192)); }

  public Encoder(EncodingStream target, EncoderOptions options) {
    this.target = target;
    this.options = options;
    this.block = new byte[Math.max(options.blockSize, 512)];
  }

  public void encode(byte[] data, int offset, int length) throws IOException {
    deflater.setInput(data, offset, length);
    while (!deflater.needsInput()) drain(Deflater.NO_FLUSH);
  }

  public void flush() throws IOException {
    int n;
    do { n = drain(Deflater.SYNC_FLUSH); } while (n == block.length);
  }

  public void finish() throws IOException {
    deflater.finish();
    while (!deflater.finished()) drain(Deflater.NO_FLUSH);
    deflater.end();
  }

  private int drain(int mode) throws IOException {
    int n = deflater.deflate(block, 0, block.length, mode);
    if (n > 0) {
      if (options.sink != null) options.sink.writeSafe(block, 0, n);
      else emit(block, n);
    }
    return n;
  }

  /** Writes the first length bytes of an encoded block to the stream. */
  public void emit(byte[] data, int length) throws IOException {
    target.writeBytes(data, 0, length);
  }
}
