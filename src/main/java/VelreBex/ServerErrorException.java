package VelreBex;

/**
 * {@link RedirectException} as the FEDAUTH login throws it, from a {@link ServerErrorInfo}.
 */
class ServerErrorException extends RedirectException
{
    ServerErrorException(String server, int port, String message)
    {
        super(server, port);
    }
}
