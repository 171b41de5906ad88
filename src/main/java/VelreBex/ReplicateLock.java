package VelreBex;

/**
 * The lock a REPLICATE takes on its target before it writes there: acquire waits up to the milliseconds
 * given, release lets the next one run.
 */
abstract class ReplicateLock
{
  public abstract void acquire(int timeout) throws Exception;

  public abstract void release() throws Exception;
}
