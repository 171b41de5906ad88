package VelreBex;

import java.util.Vector;

/**
 * The base of a connection of the HTTP connection pool: the lock its events are told on (the pool's, shared by the
 * connections of one pool, else its own), the error reported on it and not yet thrown, the Java version it runs on,
 * and the cipher suites seen (a suite's code is its place in the registry, which lookups read).
 */
class Connection2
{
  protected static final Vector<String> suiteRegistry = new Vector<String>();
  protected final Vector<String> suiteOptions = suiteRegistry;
  protected final double javaVersion = javaVersionOf(System.getProperty("java.specification.version", "1.8"));
  protected final Object pool;
  protected final Object syncLock;
  protected NtlmException pendingError;

  Connection2(Object pool)
  {
    this.pool = pool;
    this.syncLock = pool != null ? pool : new Object();
  }

  // "1.8" is Java 8, "11" is Java 11
  static double javaVersionOf(String spec)
  {
    try
    {
      double v = Double.parseDouble(spec);
      return v < 2 ? Double.parseDouble(spec.substring(2)) : v;
    }
    catch (RuntimeException e)
    {
      return 0;
    }
  }

  /** Keeps the error to be thrown where the connection next checks for one. */
  void reportError(Exception e)
  {
    synchronized (syncLock)
    {
      pendingError = e instanceof NtlmException ? (NtlmException) e : new NtlmException(ChannelException.formatMessage(e));
      syncLock.notifyAll();
    }
  }

  /** Waits a moment for the events of the connection (the caller holds its lock). */
  void processEvents()
  {
    synchronized (syncLock)
    {
      try
      {
        syncLock.wait(100L);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
    }
  }

  /** The error that aborted the connection, or null while it goes on. */
  Object getAbortState()
  {
    return pendingError;
  }
}
