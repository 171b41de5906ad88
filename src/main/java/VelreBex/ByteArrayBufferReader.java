/*
 * Reads bytes in order from one byte array. position holds the index of the last byte consumed, so
 * it starts at -1 and the next byte is always at position + 1.
 */
package VelreBex;

import java.io.IOException;

public class ByteArrayBufferReader extends BinaryReader
{
    private static byte[] EMPTY;
    private byte[] buffer;
    private int position;
    private int limit;
    private int markPosition;
    
    public ByteArrayBufferReader(final byte[] array) {
        super();
        this.position = -1;
        this.markPosition = -1;
        if (array != null) {
            this.buffer = array;
            this.limit = array.length;
            return;
        }
        // A null array gets the shared empty buffer with limit 0, so hasRemaining is false from
        // the start.
        this.buffer = ByteArrayBufferReader.EMPTY;
        this.limit = 0;
    }
    
    @Override
    public int available() throws IOException {
        // Example: a 10-byte array after three reads has position 2, so 10 - 3 = 7 bytes remain.
        return this.limit - (this.position + 1);
    }
    
    @Override
    public boolean hasRemaining() throws IOException {
        return this.position + 1 < this.limit;
    }
    
    @Override
    public boolean atEnd() throws IOException {
        return !this.hasRemaining();
    }
    
    public void skip(final int n) throws IOException {
        this.position += n;
    }
    
    @Override
    public int read() throws IOException {
        // Increments before indexing, so the first call returns index 0. Past the end, the array
        // access throws ArrayIndexOutOfBoundsException.
        return 0xFF & this.buffer[++this.position];
    }
    
    @Override
    public int read(final byte[] array, final int offset, final int length) throws IOException {
        System.arraycopy(this.buffer, this.position + 1, array, offset, length);
        this.position += length;
        return length;
    }
    
    static {
        ByteArrayBufferReader.EMPTY = new byte[0];
    }
}
