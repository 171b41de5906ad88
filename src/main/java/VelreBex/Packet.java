package VelreBex;

/**
 * A TDS packet: its header and the payload after it.
 */
public class Packet
{
  public final PacketHeader header;
  public byte[] payload;

  public Packet(PacketHeader header)
  {
    this.header = header;
  }
}
