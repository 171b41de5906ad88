package VelreBex;

/**
 * The codec's name for the {@link PacketWriter} byte buffer.
 */
public class ByteArrayBuilder extends PacketWriter
{
}
