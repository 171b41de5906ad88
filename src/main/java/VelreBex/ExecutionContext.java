package VelreBex;

/**
 * The context that a connection's script operations run in (the managed identity login runs one);
 * the connection hands it out through SqlConnection.getContext().
 */
interface ExecutionContext
{
}
