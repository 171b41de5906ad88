package VelreBex;

/**
 * Picks the login of a session from its settings: a SQL login with user and password; NTLM with
 * IntegratedSecurity; an Azure AD login with an Azure AuthScheme.
 */
class ConnectionPipeline implements Pipeline
{
    private final LoginSettings settings;
    private final ConnectionContext context;
    private final MetadataConnection dataConnection;
    private ChunkedChannel channel;
    private ChunkSettings packetHandler;

    ConnectionPipeline(LoginSettings settings, ConnectionContext context, MetadataConnection dataConnection)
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
            return createFedAuthLogin(scheme);
        }
        return new PasswordLoginPhase(channel, packetHandler, settings);
    }

    /**
     * The Azure AD login. AzureAD sends the OAuthAccessToken it was given and AzureMSI the token the
     * connection fetched before (security-token workflow); the other schemes ask the server where to get
     * the token (library workflow: password, or integrated for the service principals), then fetch it.
     */
    private FedAuthLoginPhase createFedAuthLogin(String scheme) throws Exception
    {
        boolean tokenGiven = StringUtil.equalsIgnoreCase("AzureAD", scheme) || StringUtil.equalsIgnoreCase("AzureMSI", scheme);
        int authMode = tokenGiven ? 1 : StringUtil.equalsIgnoreCase("AzurePassword", scheme) ? 3 : 2;
        FedAuthLoginPhase login = new FedAuthLoginPhase(channel, packetHandler, settings, context, authMode);
        if (!tokenGiven)
        {
            login.tokenRequest = () -> {
                VariableScope scope = ((AzureSynapseConnection) dataConnection).getStatementFactory().createScope(null, null);
                new AzureAuthenticator().authenticate(scope, new AzureAuthContext(scope));
                return null;
            };
        }
        return login;
    }
}
