package VelreBex;

/**
 * Makes the session object of a connection.
 */
final class SessionFactory
{
    static ConnectionSession create(ConnectionContext context)
    {
        return new ConnectionSession(context);
    }
}
