package VelreBex;

/**
 * Little-endian writes into a message being built.
 */
final class BufferWriters
{
    static void writeUInt32(PacketWriter writer, long value)
    {
        writer.writeInt32((int) value);
    }
}
