/*
 * Output contract for raw bytes: array slices or single bytes, plus flush, close and a
 * reading-mode switch.
 */
package VelreBex;

import java.io.IOException;

interface ByteChannel
{
    public void write(byte buff[], int off, int len)
        throws IOException;

    public void writeByte(int data)
        throws IOException;

    public void flush()
        throws IOException;

    public void close() throws IOException;
    public void setReading(boolean reading);
}
