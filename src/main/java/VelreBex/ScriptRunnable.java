package VelreBex;

/**
 * A source of statements a connection runs in place of a name (a local view's query): whether it serves
 * the connection.
 */
interface ScriptRunnable
{
  boolean isEnabled();
}
