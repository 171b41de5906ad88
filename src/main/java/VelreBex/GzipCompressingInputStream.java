/*
 * Compresses another stream on the fly, so reading it yields the gzip form of an optional prefix
 * followed by the source's bytes. A GZIPOutputStream writes into the in-memory buffer, and
 * compressed bytes are handed to readers from the chunk array. fillBuffer feeds the compressor
 * 4096-byte blocks until it produces output, and at the end of the source it finishes the gzip
 * trailer. close closes the compressor and the source.
 */
package VelreBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Supports compression of streams during read operations.
 */
class GzipCompressingInputStream extends InputStream
{
    private InputStream source = null;
    private boolean finished = false;
    /**
     * Collects the compressor's output, including the gzip header written when the compressor is
     * created; it is reset each time its contents are copied into chunk.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Unread compressed bytes are chunk[chunkOffset .. chunkLength-1]; remaining() is their count,
     * and 0 means fillBuffer must run.
     */
    private byte[] chunk = AuthBase.EMPTY_BYTES;
    private int chunkLength = 0;
    private int chunkOffset = 0;

    /**
     * Handles the compression of one stream into another.
     */
    GZIPOutputStream gzipOut = null;

    /**
     * Returns a new compressed stream.
     */
    public GzipCompressingInputStream(byte[] prefix, InputStream source)
    {
        this.source = source;

        try
        {
            gzipOut = new GZIPOutputStream(buffer);

            if (prefix != null && prefix.length > 0)
            {
                gzipOut.write(prefix, 0, prefix.length);
            }
        }
        catch (Exception ignore) {}
    }

    /**
     * Reads one byte from the stream
     */
    @Override
    public int read() throws IOException
    {
        if (remaining() == 0)
        {
            fillBuffer();

            if (remaining() == 0)
            {
                return -1;
            }
        }

        // Masking with 0xFF maps a byte such as -1 to 255, so only end of stream returns -1.
        return chunk[chunkOffset++] & 0xFF;
    }

    @Override
    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {
        int cnt = 0;

        while (cnt < len)
        {
            if (remaining() == 0)
                fillBuffer();

            if (remaining() == 0)
                break;

            int bytes = Math.min(len - cnt, remaining());
            System.arraycopy(chunk, chunkOffset, b, off + cnt, bytes);
            cnt += bytes;
            chunkOffset += bytes;
        }

        // Returns -1 only when nothing was copied for a non-zero request; a request with len 0
        // returns 0.
        return cnt == 0 && len > 0 ? -1 : cnt;
    }

    /**
     * Returns the sum of the buffered bytes, plus
     * the source stream's available value.
     */
    @Override
    public int available() throws IOException
    {
        // Mixes units: 10 unread compressed bytes plus a source reporting 100 uncompressed bytes
        // gives 110.
        int result = remaining() + (source == null ? 0 : source.available());
        return (result > 0) ? result : 0;
    }

    @Override
    public void close() throws IOException
    {
        // After the first close, source is null, so later calls do nothing.
        if (source == null)
            return;
        gzipOut.close();
        source.close();
        source = null;
    }

    private void fillBuffer() throws IOException
    {
        if (finished)
        {
            // Do nothing
            return;
        }

        if (source == null)
            throw new IOException("Stream closed");

        // Loops because the deflater may keep a whole block internally and write nothing to
        // buffer, so one read of the source need not produce output.
        while (remaining() == 0)
        {
            byte[] b = new byte[4096];
            int bytes = source.read(b, 0, b.length);

            if (bytes <= 0)
            {
                // At end of source, finish flushes the remaining deflate data and the trailer into
                // buffer, and that becomes the last chunk; finished makes later fills return at
                // once.
                gzipOut.finish();
                gzipOut.close();
                finished = true;
                chunk = buffer.toByteArray();
                chunkOffset = 0;
                chunkLength = chunk.length;
                break;
            }
            else
            {
                gzipOut.write(b, 0, bytes);

                if (buffer.size() > 0)
                {
                    chunk = buffer.toByteArray();
                    chunkOffset = 0;
                    chunkLength = chunk.length;
                    buffer.reset();
                }
            }
        }
    }

    private int remaining()
    {
        return chunkLength - chunkOffset;
    }
}
