package VelreBex;

/**
 * What a TDS session knows of the connection it serves: the connection's properties.
 */
interface SessionInfo
{
    ConnectionContext getContext();
}
