package VelreBex;

import java.io.IOException;
import java.net.Socket;

/**
 * A keep-alive connection of the HTTP connection pool: the pool key it belongs to (none for one not pooled), its id,
 * and the socket its user opened on it, closed with it. It is active while taken, idle since it was given back.
 */
class PooledConnection
{
  private final String key;
  private final int id;
  Socket socket;
  private boolean active;
  private boolean closed;
  private long idleSince = System.currentTimeMillis();

  PooledConnection(String key, int id)
  {
    this.key = key;
    this.id = id;
  }

  String getKey()
  {
    return key;
  }

  int getId()
  {
    return id;
  }

  synchronized void activate()
  {
    active = true;
  }

  synchronized void deactivate()
  {
    active = false;
    idleSince = System.currentTimeMillis();
  }

  /** Whether it has been idle longer than the timeout, or is closed (its socket too). */
  synchronized boolean isExpired(long now, long idleTimeoutMs)
  {
    return closed || (socket != null && socket.isClosed()) || (!active && now - idleSince > idleTimeoutMs);
  }

  synchronized void close()
  {
    closed = true;
    active = false;
    if (socket != null)
    {
      try
      {
        socket.close();
      }
      catch (IOException ignore)
      {
      }
      socket = null;
    }
  }
}
