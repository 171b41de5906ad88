package VelreBex;

import java.nio.charset.StandardCharsets;

/**
 * A SQL batch request (packet type 1): ALL_HEADERS with the session's transaction descriptor, then the
 * SQL text in UTF-16LE.
 */
class RawBatchEntry implements Transition
{
    private final ChunkedChannel channel;
    private final ConnectionSettings settings;
    private final String sql;

    RawBatchEntry(ChunkedChannel channel, ConnectionSettings settings, String sql)
    {
        this.channel = channel;
        this.settings = settings;
        this.sql = sql;
    }

    @Override
    public TokenStreamParser2 execute() throws Exception
    {
        byte[] text = sql.getBytes(StandardCharsets.UTF_16LE);
        PacketWriter message = new PacketWriter();
        message.writeInt32(22);
        message.writeInt32(18);
        message.writeUInt16(2);
        message.writeInt64(settings.getHandle());
        message.writeInt32(1);
        message.writeBytes(text);
        return new RowStreamReader(channel.send(message.toByteArray(), (short) 1), settings);
    }
}
