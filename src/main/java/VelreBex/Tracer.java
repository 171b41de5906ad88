package VelreBex;

/**
 * What a connection traces through: its logger writes each line at or under the verbosity.
 */
interface Tracer
{
  void log(int level, LogCategory category, String message);
}
