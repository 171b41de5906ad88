package VelreBex;

/**
 * The trace logger of a connection, under the name that the TDS session uses.
 */
interface ServerInfo extends ConnectionLogger
{
}
