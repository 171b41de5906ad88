/*
 * Output stream that passes each write to an Encoder built over an EncodingStream wrapping the
 * given stream. The encoder's options carry the block size and register this object as their sink.
 * writeSafe forwards to the encoder's emit and rethrows any IOException unchecked, since writeSafe
 * declares no checked exceptions. flushInternal and closeInternal do nothing here.
 */
package VelreBex;

import java.io.IOException;
import java.io.OutputStream;

class EncodingOutputStream extends OutputStreamBase implements ByteSink {
    public EncodingOutputStream(OutputStream out, int blockSize, ByteSink sink) throws IOException {
        this.target = new EncodingStream(out, sink);
        EncoderOptions options = new EncoderOptions(blockSize);
        options.setSink(this);
        this.encoder = new Encoder(this.target, options);
        this.active = true;
    }

    @Override
    protected void flushInternal() throws IOException {
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        this.encoder.encode(buffer, offset, length);
    }

    @Override
    protected void closeInternal() throws IOException {
    }

    @Override
    public void writeSafe(byte[] output, int offset, int length) {
        try {
            this.encoder.emit(output, length);
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }

    }
}
