package VelreBex;

/**
 * The server sent the client to another server and port (routing ENVCHANGE) during the login.
 */
class RedirectException extends Exception
{
    private final String server;
    private final int port;

    RedirectException(String server, int port)
    {
        super("The connection is redirected to " + server + "," + port + ".");
        this.server = server;
        this.port = port;
    }

    String getServer()
    {
        return server;
    }

    int getPort()
    {
        return port;
    }
}
