package VelreBex;

/**
 * The sending side of a TDS session: it sends messages as TDS packets, through the TLS layer while one
 * is set, and hands back a reader of the server's reply.
 */
abstract class ChunkedChannel
{
    public ConnectionLogger logger;
    public String logPrefix;
    // The logger and prefix under the names the COPY batch operation reads them by
    public ConnectionLogger logListener;
    public String logSource;
    public SessionInfo sessionInfo;
    public CertificateValidator certValidator = CertificateValidators.DEFAULT;

    /**
     * Sends a message of the given packet type and returns the reader of the reply.
     */
    abstract ChunkReader send(byte[] message, short packetType) throws Exception;

    ChunkReader sendMessage(byte[] message, short packetType) throws Exception
    {
        return send(message, packetType);
    }

    ChunkReader sendPacket(byte[] message, short packetType) throws Exception
    {
        return send(message, packetType);
    }

    /**
     * Sends TLS handshake bytes in a message of the given packet type and returns the bytes of the reply.
     */
    abstract byte[] exchangeHandshake(byte[] payload, short packetType) throws Exception;

    /**
     * Writes bytes to the socket as they are (TLS records once the handshake is done).
     */
    abstract void processData(byte[] data, int offset, int length) throws Exception;

    /**
     * Encrypts what is sent with this TLS layer from now on; null sends plain packets again.
     */
    abstract void setTlsChannel(TlsChannel tlsChannel);

    /**
     * Describes the data types of the columns that the session's metadata queries read.
     */
    TypeInfoProvider getTypeInfoProvider()
    {
        return new TypeInfoProvider();
    }
}
