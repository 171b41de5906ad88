package VelreBex;

/**
 * Picks the login of a session from its settings: a SQL login with user and password; NTLM with
 * IntegratedSecurity; an Azure AD login with an Azure AuthScheme.
 */
class ConnectionPipeline implements Pipeline
{
    private final ConnectionSettings2 settings;
    private final ConnectionContext context;
    private final MetadataConnection dataConnection;
    private ChunkedChannel channel;
    private ChunkSettings packetHandler;

    ConnectionPipeline(ConnectionSettings2 settings, ConnectionContext context, MetadataConnection dataConnection)
    {
        this.settings = settings;
        this.context = context;
        this.dataConnection = dataConnection;
    }

    @Override
    public void setChannel(ChunkedChannel channel)
    {
        this.channel = channel;
    }

    @Override
    public void setPacketHandler(ChunkSettings packetHandler)
    {
        this.packetHandler = packetHandler;
    }

    @Override
    public PipelineStage createStage() throws Exception
    {
        String scheme = settings.authScheme;
        if (settings.integratedSecurity || StringUtil.equalsIgnoreCase("NTLM", scheme))
        {
            return new LoginPhase(channel, packetHandler, settings, context);
        }
        if (scheme != null && scheme.toLowerCase().startsWith("azure"))
        {
            throw new UnsupportedOperationException("The Azure AD login (AuthScheme=" + scheme + ") is not done yet.");
        }
        return new PasswordLoginPhase(channel, packetHandler, settings);
    }
}
