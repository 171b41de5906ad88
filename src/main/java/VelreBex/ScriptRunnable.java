package VelreBex;

/** Something a script step runs. */
interface ScriptRunnable
{
  void execute() throws Exception;
}
