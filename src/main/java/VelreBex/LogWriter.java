package VelreBex;

/** A {@link Tracer} that formats its message: {0}, {1} ... take the arguments. ServerInfo is one. */
interface LogWriter extends Tracer
{
  default void log(int level, LogCategory category, String format, Object... args)
  {
    log(level, category, ErrorFactory.format(format, args));
  }
}
