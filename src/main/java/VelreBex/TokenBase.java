package VelreBex;

/**
 * A QUIC long-header packet (RFC 9000 17.2): first byte (0xC0 | type << 4 | packet-number
 * length - 1), version, destination and source connection IDs, then (after the type's own fields)
 * the length, a 4-byte packet number and the payload. A plain stand-in: packet protection is not
 * applied (the codec contexts are passed through); no QUIC transport is in the driver.
 */
public abstract class TokenBase
{
  protected int headerByte;
  protected int length;
  protected long packetNumber;
  protected long version = 1;
  protected byte[] destinationId = AuthBase.defaultBytes;
  protected byte[] sourceId = AuthBase.defaultBytes;
  protected byte[] payload = AuthBase.defaultBytes;

  public abstract int getType();

  public abstract void encode(ByteStream bs, CodecContext helper);

  public abstract void decode(ByteStream bs, CodecContext helper);

  protected void writeHeader(ByteStream bs) {
    bs.writeByte(headerByte | getType() << 4 | 3);
    for (int i = 3; i >= 0; i--) bs.writeByte((int) (version >>> (8 * i)));
    bs.writeByte(destinationId.length);
    bs.writeBytes(destinationId);
    bs.writeByte(sourceId.length);
    bs.writeBytes(sourceId);
  }

  protected void readHeader(ByteStream bs) {
    headerByte = bs.readByte() & 0xC0;
    version = 0;
    for (int i = 0; i < 4; i++) version = version << 8 | bs.readByte();
    destinationId = bs.readBytes(bs.readByte());
    sourceId = bs.readBytes(bs.readByte());
  }

  protected void finishWrite(ByteStream bs, int start, Object writeContext) {
    bs.writeLength(4 + payload.length);
    for (int i = 3; i >= 0; i--) bs.writeByte((int) (packetNumber >>> (8 * i)));
    bs.writeBytes(payload);
  }

  protected void finishRead(ByteStream bs, int start, Object readContext) {
    long n = bs.readLength();
    packetNumber = 0;
    for (int i = 0; i < 4; i++) packetNumber = packetNumber << 8 | bs.readByte();
    payload = bs.readBytes((int) n - 4);
  }

  protected void appendHeader(StringBuilder sb) {
    sb.append("Version(").append(Long.toHexString(version)).append("), DCID(").append(HexUtil.toHex(destinationId))
      .append("), SCID(").append(HexUtil.toHex(sourceId)).append(')');
  }

  protected void appendDetails(StringBuilder sb) {
    sb.append(", Length(").append(length).append("), Payload(").append(payload.length).append(')');
  }
}
