package VelreBex;

import java.nio.charset.StandardCharsets;

/**
 * The little-endian fields of an RPC request (packet type 3).
 */
final class RpcWriter
{
    /** A procedure name: its length in characters (2 bytes), then UTF-16LE. */
    static void writeName(PacketWriter packet, String name)
    {
        packet.writeUInt16(name.length());
        packet.writeBytes(name.getBytes(StandardCharsets.UTF_16LE));
    }

    /** A parameter name: its length in characters (1 byte), then UTF-16LE. */
    static void write(PacketWriter packet, String name)
    {
        String text = name == null ? "" : name;
        packet.writeByte(text.length());
        packet.writeBytes(text.getBytes(StandardCharsets.UTF_16LE));
    }

    /** A 2-byte field: the 0xFFFF of a procedure id, the procedure id, the option flags. */
    static void write(PacketWriter packet, int value)
    {
        packet.writeUInt16(value);
    }

    /** A parameter's status flags: 1 byte. */
    static void write(PacketWriter packet, byte status)
    {
        packet.writeByte(status);
    }
}
