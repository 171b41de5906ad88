package VelreBex;

import java.util.concurrent.Callable;

/**
 * {@link ConnectionPhase} in the shape the FEDAUTH login is written in: it sends the LOGIN7 (and reads
 * the server's FEDAUTHINFO), then the token; between the two the token is fetched when the login
 * has a token request.
 */
abstract class TdsLoginBase extends ConnectionPhase
{
    /** The receiving side of the session, which takes the TLS layer when the whole session is encrypted. */
    protected final ChunkSettings secondaryChannel;

    /** Fetches the token once the server told where from; null when the login was given its token. */
    Callable<?> tokenRequest;

    protected TdsLoginBase(ChunkedChannel channel, ChunkSettings sessionChannel)
    {
        super(channel, sessionChannel);
        this.secondaryChannel = sessionChannel;
    }

    abstract void sendLogin() throws Exception;

    abstract void sendAuthToken() throws Exception;

    protected abstract TdsResponse buildPreLogin(ChunkedChannel channel, boolean encryption) throws Exception;

    @Override
    void performLogin() throws Exception
    {
        sendLogin();
        if (tokenRequest != null)
        {
            tokenRequest.call();
        }
        sendAuthToken();
    }

    @Override
    void cleanup() throws Exception
    {
        // the login holds nothing once it is done
    }

    protected void startTls(TlsChannel tlsChannel) throws Exception
    {
        negotiateTls(tlsChannel);
    }

    /**
     * Takes in a reply: the encryption the PRELOGIN reply settles, or what the login reply sets
     * (errors, database, collation, TDS version).
     */
    protected void handleFeatureAck(TdsResponse response, LoginSettings settings) throws Exception
    {
        if (response instanceof ResponseTokens)
        {
            processResponse((ResponseTokens) response, settings);
        }
        else
        {
            processResponse(response.preLogin, settings);
        }
    }
}
