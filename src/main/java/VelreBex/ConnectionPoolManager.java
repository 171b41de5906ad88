package VelreBex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The pool of open connections. With pooling on (the UseConnectionPooling property, else the provider
 * capability of that name) a released connection stays open, idle under its pool key, for the next
 * connect with the same properties; with pooling off release closes it.
 */
public class ConnectionPoolManager
{
  private static final ConnectionPoolManager instance = new ConnectionPoolManager();

  private final Map<String, LinkedList<SqlConnection>> idle = new HashMap<String, LinkedList<SqlConnection>>();

  public static ConnectionPoolManager getInstance()
  {
    return instance;
  }

  /** An idle connection that is still open for the key, or null. */
  public SqlConnection acquire(String poolKey)
  {
    List<SqlConnection> stale = new ArrayList<SqlConnection>();
    SqlConnection found = null;
    synchronized (this)
    {
      LinkedList<SqlConnection> connections = idle.get(poolKey);
      while (found == null && connections != null && !connections.isEmpty())
      {
        SqlConnection connection = connections.removeFirst();
        if (connection.isOpen()) found = connection;
        else stale.add(connection);
      }
    }
    closeAll(stale);
    return found;
  }

  public void release(SqlConnection connection) throws Exception
  {
    boolean pooling = connection.getBooleanProperty("UseConnectionPooling",
        connection.getBooleanProperty(ConnectionProperty.UseConnectionPooling, false));
    if (pooling && connection.isOpen())
    {
      connection.rollback(); // as closing would have: the next user starts without this one's transaction
      connection.setAutoCommit(true);
      String database = connection.getLoginDatabase();
      if (database != null && !database.equals(connection.getCatalog())) connection.setCatalog(database);
      synchronized (this)
      {
        LinkedList<SqlConnection> connections = idle.get(connection.getPoolKey());
        if (connections == null)
        {
          connections = new LinkedList<SqlConnection>();
          idle.put(connection.getPoolKey(), connections);
        }
        connections.add(connection);
      }
    }
    else
    {
      connection.close();
    }
  }

  public void clearPool(String poolKey) throws Exception
  {
    List<SqlConnection> connections;
    synchronized (this)
    {
      connections = idle.remove(poolKey);
    }
    closeAll(connections);
  }

  public void clearAllPools() throws Exception
  {
    List<SqlConnection> connections = new ArrayList<SqlConnection>();
    synchronized (this)
    {
      for (List<SqlConnection> pool : idle.values()) connections.addAll(pool);
      idle.clear();
    }
    closeAll(connections);
  }

  private static void closeAll(List<SqlConnection> connections)
  {
    if (connections == null) return;
    for (SqlConnection connection : connections)
    {
      try
      {
        connection.close();
      }
      catch (Exception e)
      {
        // the session is gone either way
      }
    }
  }
}
