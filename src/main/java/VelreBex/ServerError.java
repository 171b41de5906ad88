package VelreBex;

/**
 * An error of a login response: the server that raised it and its message.
 */
class ServerError
{
    final String value;
    final String message;

    ServerError(ErrorToken token)
    {
        this.value = token.serverName;
        this.message = token.message;
    }
}
