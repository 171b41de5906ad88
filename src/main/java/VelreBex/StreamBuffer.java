/*
 * Holds a sliding window over an InputStream for scanning one byte at a time with look-back and
 * lookahead. Valid data runs from buffer[start] for end bytes, and position is the scan point
 * relative to start. limit is how far position may go before more input is needed; while input
 * remains, it is kept tailSize short of end. Callers allocate, set the stream and reset before
 * they advance or read bytes.
 */
package VelreBex;

import java.io.IOException;
import java.io.InputStream;

public class StreamBuffer {
    public byte[] buffer;
    int limit;
    boolean eof;
    int maxLimit;
    public int start;
    public int bufferSize;
    public int position;
    int headSize;
    int tailSize;
    public int end;
    InputStream stream;

    public StreamBuffer() {
    }

    public void compact() {
        // Keeps headSize bytes plus one behind the scan point, and slides everything from there to
        // the end of the data down to index 0.
        int num = start + position - headSize;
        if (num > 0)
            num--;
        int len = start + end - num;
        for (int i = 0; i < len; i++) {
            buffer[i] = buffer[num + i];
        }
        start -= num;
    }

    public void fill() throws IOException {
        if (!eof) {
            while (true) {
                // The room left after the data; the loop reads until this reaches 0 or the stream
                // ends.
                int len = 0 - start + bufferSize - end;
                if (len == 0)
                    break;
                int n = stream.read(buffer, start + end, len);
                if (n == -1) {
                    // At end of input every byte becomes reachable, but limit is clipped so that
                    // start + limit stays within maxLimit.
                    limit = end;
                    if (start + limit > maxLimit)
                        limit = maxLimit - start;
                    eof = true;
                    break;
                }
                end += n;
                if (end >= position + tailSize)
                    limit = end - tailSize;
            }
        }
    }

    void releaseBuffer() {
        buffer = null;
    }

    public void allocate(int hs, int ts, int bs) {
        headSize = hs;
        tailSize = ts;
        int size = headSize + tailSize + bs;
        if (buffer == null || bufferSize != size) {
            releaseBuffer();
            bufferSize = size;
            buffer = new byte[bufferSize];
        }
        // Bytes past maxLimit form the tail; advance compacts once start + position crosses it.
        maxLimit = bufferSize - tailSize;
    }

    public void setStream(InputStream is) {
        stream = is;
    }

    public void closeStream() {
        stream = null;
    }

    public void reset() throws IOException {
        position = end = start = 0;
        eof = false;
        fill();
    }

    public void advance() throws IOException {
        position++;
        if (position > limit) {
            if (start + position > maxLimit)
                compact();
            fill();
        }
    }

    public void moveWindow() throws IOException {
        advance();
    }

    public void setWindow(int hs, int ts, int bs) {
        allocate(hs, ts, bs);
    }

    public byte byteAt(int pos) {
        return buffer[start + position + pos];
    }

    // number of bytes at pos that equal the bytes distance + 1 positions earlier, at most maxLength
    public int matchLength(int pos, int distance, int maxLength) {
        // At end of input, comparison stops at the last byte. With distance 0, each byte is
        // compared with the one just before it, so in AAAB, pos 1 gives 2.
        if (eof && position + pos + maxLength > end)
            maxLength = end - (position + pos);
        distance++;
        int offset = start + position + pos;
        int len;
        for (len = 0; len < maxLength && buffer[offset + len] == buffer[offset + len - distance]; len++) ;
        return len;
    }

    public int available() {
        return end - position;
    }

    public void skip(int skipBytes) {
        // Moves start forward and each relative index back by the same count, so absolute buffer
        // indices stay put.
        start += skipBytes;
        limit -= skipBytes;
        end -= skipBytes;
        position -= skipBytes;
    }
}
