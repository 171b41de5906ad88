package VelreBex;

/**
 * A buffer of bytes to write to; the login packet builders' name for {@link PacketWriter}.
 */
public class ByteWriter extends PacketWriter {
    /** Writes a little-endian 2-byte value into the array. */
    public static void writeShort(byte[] buffer, int offset, int value) {
        buffer[offset] = (byte) value;
        buffer[offset + 1] = (byte) (value >>> 8);
    }

    /** Writes a little-endian 4-byte value into the array. */
    public static void writeInt(byte[] buffer, int offset, int value) {
        writeShort(buffer, offset, value);
        writeShort(buffer, offset + 2, value >>> 16);
    }
}
