package VelreBex;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * The idle connections of one pool key: take hands out the most recently given back one that has not expired, else a
 * new one; giveBack keeps a connection for reuse (up to the most idle ones kept, the others closed); the scheduler
 * closes those idle longer than the timeout.
 */
class ConnectionBucket
{
  private final String key;
  private final long idleTimeoutMs;
  private final int maxIdle;
  private final ArrayDeque<PooledConnection> idle = new ArrayDeque<PooledConnection>();

  ConnectionBucket(String key, long idleTimeoutMs, int maxIdle)
  {
    this.key = key;
    this.idleTimeoutMs = idleTimeoutMs;
    this.maxIdle = maxIdle;
    PoolScheduler.register(this);
  }

  synchronized PooledConnection take()
  {
    long now = System.currentTimeMillis();
    while (!idle.isEmpty())
    {
      PooledConnection pc = idle.pollFirst();
      if (!pc.isExpired(now, idleTimeoutMs)) return pc;
      pc.close();
    }
    return new PooledConnection(key, ConnectionPool.nextId());
  }

  synchronized void giveBack(PooledConnection pc)
  {
    pc.deactivate();
    if (idle.contains(pc)) return;
    if (idle.size() >= maxIdle) pc.close();
    else idle.addFirst(pc);
  }

  synchronized void discard(PooledConnection pc)
  {
    idle.remove(pc);
    pc.close();
  }

  /** Closes the idle connections that have expired. */
  synchronized void closeExpired()
  {
    long now = System.currentTimeMillis();
    for (Iterator<PooledConnection> it = idle.iterator(); it.hasNext(); )
    {
      PooledConnection pc = it.next();
      if (pc.isExpired(now, idleTimeoutMs))
      {
        it.remove();
        pc.close();
      }
    }
  }

  synchronized void closeAll()
  {
    for (PooledConnection pc : idle) pc.close();
    idle.clear();
  }
}
