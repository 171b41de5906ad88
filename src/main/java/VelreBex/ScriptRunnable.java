package VelreBex;

/**
 * A source of statements a connection runs in place of a name (a local view's query): whether it serves
 * the connection.
 */
interface ScriptRunnable
{
  boolean isEnabled();

  /** Runs the statements; a source that only serves names (a local view) has none to run. */
  default void execute() throws Exception
  {
    throw ErrorFactory.create("Script", "{0} has nothing to run.", new Object[] { StringUtil.getClassName(this) });
  }
}
