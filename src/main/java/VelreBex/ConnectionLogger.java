package VelreBex;

/**
 * The trace logger of a connection, under the name that the TLS files use; the server's messages go to it too.
 */
interface ConnectionLogger extends TraceLogger, MessageSink
{
}
