package VelreBex;

/**
 * The 8-byte header of a TDS packet: type, status (bit 0x01 ends the message), the packet length
 * with the header, big-endian, the server process id, the packet number and the window.
 */
public class PacketHeader
{
  public short type;
  public short status;
  public int length;
  public int spid;
  public short packetId;
  public byte window;
}
