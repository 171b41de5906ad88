package VelreBex;

/** A log that formats its message: {0}, {1} ... take the arguments. ServerInfo is one. */
interface LogWriter
{
  void log(int level, LogCategory category, String format, Object... args);
}
