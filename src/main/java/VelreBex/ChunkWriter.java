package VelreBex;

import java.io.ByteArrayOutputStream;

/**
 * Sends TDS messages over the session's socket, cut into packets of the session's packet size.
 */
class ChunkWriter extends ChunkedChannel
{
    private final Connection connection;
    private final ChunkSettings packets;
    private final short flags;
    private final int packetSize;
    private TlsChannel tlsChannel;

    ChunkWriter(Connection connection, ChunkSettings packets, short flags, int packetSize)
    {
        this.connection = connection;
        this.packets = packets;
        this.flags = flags;
        this.packetSize = packetSize;
    }

    @Override
    synchronized ChunkReader send(byte[] message, short packetType) throws Exception
    {
        int payloadSize = packetSize - 8;
        int offset = 0;
        int packetId = 1;
        do
        {
            int length = Math.min(payloadSize, message.length - offset);
            boolean last = offset + length >= message.length;
            byte[] packet = new byte[length + 8];
            packet[0] = (byte) packetType;
            packet[1] = (byte) (flags | (last ? 1 : 0));
            packet[2] = (byte) ((length + 8) >> 8);
            packet[3] = (byte) (length + 8);
            packet[6] = (byte) packetId++;
            System.arraycopy(message, offset, packet, 8, length);
            if (tlsChannel != null) tlsChannel.send(packet, 0, packet.length);
            else processData(packet, 0, packet.length);
            offset += length;
        }
        while (offset < message.length);
        return new ChunkReader(packets);
    }

    @Override
    byte[] exchangeHandshake(byte[] payload, short packetType) throws Exception
    {
        ChunkReader reader = send(payload, packetType);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        while (reader.hasMore())
        {
            reply.write(reader.readByte());
        }
        reader.finishRead();
        return reply.toByteArray();
    }

    @Override
    void processData(byte[] data, int offset, int length) throws Exception
    {
        connection.writeBytes(data, offset, length);
    }

    @Override
    void setTlsChannel(TlsChannel tlsChannel)
    {
        this.tlsChannel = tlsChannel;
    }
}
