package VelreBex;

import java.nio.charset.StandardCharsets;

/**
 * A SQL batch request (packet type 1): ALL_HEADERS, then the SQL text in UTF-16LE.
 */
class RawBatchEntry extends TdsRequest
{
    private String sql;

    RawBatchEntry(ChunkedChannel channel, ConnectionSettings settings, String sql)
    {
        super(channel, settings);
        this.sql = sql;
    }

    /**
     * Adds a statement to the batch, after a ';' when asked.
     */
    void append(String statement, boolean separate)
    {
        sql = separate && sql.length() > 0 ? sql + ";" + statement : sql + statement;
    }

    void add(String statement, boolean separate)
    {
        append(statement, separate);
    }

    @Override
    public ReplyReader execute() throws Exception
    {
        PacketWriter message = new PacketWriter();
        writeHeaders(headers, message);
        message.writeBytes(sql.getBytes(StandardCharsets.UTF_16LE));
        return new RowStreamReader(channel.send(message.toByteArray(), (short) 1), settings);
    }
}
