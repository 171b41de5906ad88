package VelreBex;

/**
 * The connection a TDS session serves.
 */
class ConnectionSession implements SessionInfo
{
    private final ConnectionContext context;

    ConnectionSession(ConnectionContext context)
    {
        this.context = context;
    }

    @Override
    public ConnectionContext getContext()
    {
        return context;
    }
}
