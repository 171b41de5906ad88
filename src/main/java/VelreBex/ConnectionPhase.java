package VelreBex;

/**
 * A login phase: {@link TdsProtocolHandler} under the names the login phases use, run as the stage of
 * the session's pipeline.
 */
abstract class ConnectionPhase extends TdsProtocolHandler implements PipelineStage
{
    /** The sending side of the session. */
    protected final ChunkedChannel channel;

    /** The receiving side of the session. */
    protected final ChunkSettings sessionChannel;

    protected ConnectionPhase(ChunkedChannel channel, ChunkSettings sessionChannel)
    {
        super(channel, sessionChannel);
        this.channel = channel;
        this.sessionChannel = sessionChannel;
    }

    abstract void performLogin() throws Exception;

    abstract void cleanup() throws Exception;

    @Override
    void open() throws Exception
    {
        performLogin();
    }

    @Override
    void close() throws Exception
    {
        cleanup();
    }

    @Override
    public void begin() throws Exception
    {
        open();
    }

    @Override
    public void end() throws Exception
    {
        close();
    }

    protected void processResponse(PreLoginResponse response, LoginSettings settings) throws Exception
    {
        processPreLoginResponse(response, settings);
    }

    protected void processResponse(ResponseTokens response, LoginSettings settings) throws Exception
    {
        processLoginResponse(new LoginResponse(response), settings);
    }

    protected TdsInput sendLogin(LoginSettings settings, ChunkedChannel sendChannel, byte[] authToken) throws Exception
    {
        return sendLogin7(settings, sendChannel, authToken);
    }

    /**
     * Runs the TLS handshake inside PRELOGIN packets; it returns when the TLS layer is ready.
     */
    protected void negotiateTls(TlsChannel tlsChannel) throws Exception
    {
        tlsChannel.startHandshake();
    }
}
