package VelreBex;

/**
 * A buffer of bytes to write to; the login packet builders' name for {@link PacketWriter}.
 */
public class ByteWriter extends PacketWriter {
}
