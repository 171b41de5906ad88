package VelreBex;

/**
 * The database the running thread's commands work in: a command selects the session's database before it runs.
 */
final class DatabaseSelector
{
  private static final ThreadLocal<String> CURRENT = new ThreadLocal<String>();

  private DatabaseSelector()
  {
  }

  /** Selects the database for the thread; unless force, a database the thread already selected stays. */
  static void select(String database, boolean force)
  {
    if (force || CURRENT.get() == null) CURRENT.set(database);
  }

  /** The database the thread selected, or null. */
  static String current()
  {
    return CURRENT.get();
  }
}
