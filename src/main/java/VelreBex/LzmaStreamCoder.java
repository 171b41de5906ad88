/*
 * Compresses or decompresses one stream with LZMA, with the direction fixed by the constructor;
 * run reads its first input and writes its first output through a 4096-byte buffer, and turns any
 * IOException into an ErrorCodeException.
 */
package VelreBex;

import java.io.IOException;

class LzmaStreamCoder extends StreamCoderBase {
  public LzmaStreamCoder(boolean encodeMode) {
    super(262658L);
    this.encodeMode = encodeMode;
  }

  /**
   * Compression level passed to each new encoder.
   */
  private int level = 9;
  private boolean encodeMode = true;

  private void encode(InputSource source, OutputSink sink) throws IOException {
    LzmaEncoder encoder = new LzmaEncoder(sink.openOutput(), level, null);
    try {
      byte[] buffer = new byte[4096];
      int count;
      while ((count = source.read(buffer, 0, 4096)) > 0) {
        encoder.write(buffer, 0, count);
      }
    }
    finally {
      // Sits in finally so the encoder is finished even when a read or write throws.
      encoder.finish();
    }
  }

  private void decode(InputSource source, OutputSink sink) {
    LzmaDecoder decoder = new LzmaDecoder(source.openInput());
    try {
      decoder.initialize();
      byte[] buffer = new byte[4096];
      int count;
      while ((count = decoder.read(buffer, 0, buffer.length)) > 0) {
        sink.write(buffer, 0, count);
      }
    }
    finally {
      decoder.close();
    }
  }

  @Override
  public void run() throws ErrorCodeException {
    InputSource source = getInput(0);
    OutputSink sink = getOutput(0);
    try {
      if (encodeMode) {
        encode(source, sink);
      }
      else {
        decode(source, sink);
      }
    }
    catch (IOException e) {
      throw new ErrorCodeException(e);
    }
  }

}
