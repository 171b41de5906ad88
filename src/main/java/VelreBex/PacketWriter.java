/*
 * Accumulates bytes in an array that grows on demand, with count marking the end of the written
 * data. Every write passes through writeByte or write, which call ensure first. The multi-byte
 * writers split values into bytes in a fixed order, and toByteArray copies out only the written
 * prefix.
 */
package VelreBex;

import java.util.Arrays;

/**
 * A growing byte buffer that TDS messages are built in. {@code writeShort}/{@code writeInt} are
 * big-endian (PRELOGIN); the TDS-typed writes are little-endian. Also named
 * {@link ByteArrayBuilder} and {@link ByteWriter}.
 */
public class PacketWriter implements ByteSink {
    private byte[] bytes = new byte[256];
    private int count;

    public void writeByte(int value) {
        ensure(1);
        // The cast keeps only the low 8 bits, so writeByte(0x1FF) stores 0xFF.
        bytes[count++] = (byte) value;
    }

    public void writeShort(int value) {
        writeByte(value >>> 8);
        writeByte(value);
    }

    public void writeInt(int value) {
        writeShort(value >>> 16);
        writeShort(value);
    }

    public void writeBytes(byte[] data) {
        write(data, 0, data.length);
    }

    public void write(byte[] data) {
        writeBytes(data);
    }

    public void write(byte[] data, int offset, int length) {
        ensure(length);
        System.arraycopy(data, offset, bytes, count, length);
        count += length;
    }

    public void append(byte[] data) {
        writeBytes(data);
    }

    public void writeUInt16(int value) {
        // The low byte goes first, so 0x1234 is written as 0x34, 0x12, the reverse of writeShort.
        writeByte(value);
        writeByte(value >>> 8);
    }

    public void writeInt32(int value) {
        writeUInt16(value);
        writeUInt16(value >>> 16);
    }

    public void writeIntLE(int value) {
        writeInt32(value);
    }

    public void writeInt64(long value) {
        // The low 32 bits go first, which keeps the whole value little-endian.
        writeInt32((int) value);
        writeInt32((int) (value >>> 32));
    }

    public void writeInt32BigEndian(int value) {
        writeInt(value);
    }

    public int size() {
        return count;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, count);
    }

    private void ensure(int more) {
        // Example: with 256 bytes held and count at 250, writing 10 bytes needs 260, so the array
        // becomes max(512, 260) = 512 bytes.
        if (count + more > bytes.length) bytes = Arrays.copyOf(bytes, Math.max(bytes.length * 2, count + more));
    }
}
