package VelreBex;

/**
 * A request message of a session. Requests start with ALL_HEADERS: the transaction descriptor of the
 * session and the count of outstanding requests (1).
 */
abstract class TdsRequest implements Transition
{
    protected final ChunkedChannel channel;
    protected final ConnectionSettings settings;
    protected final LoginSettings connection;
    protected final byte[] headers;

    protected TdsRequest(ChunkedChannel channel, ConnectionSettings settings)
    {
        this.channel = channel;
        this.settings = settings;
        this.connection = settings.getOptions();
        PacketWriter allHeaders = new PacketWriter();
        allHeaders.writeInt32(22);
        allHeaders.writeInt32(18);
        allHeaders.writeUInt16(2);
        allHeaders.writeInt64(settings.getHandle());
        allHeaders.writeInt32(1);
        this.headers = allHeaders.toByteArray();
    }

    protected static void writeHeaders(byte[] headers, PacketWriter packet)
    {
        packet.writeBytes(headers);
    }
}
