package VelreBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

import tdsserver.TdsServer;

/**
 * The REPLICATE status tables against the server stand-in, as a REPLICATE would use them (nothing runs a
 * REPLICATE yet), and the lock that lets one REPLICATE run per target.
 */
public class ReplicateStatusTest
{
  @Test
  public void statusRowOfAQuery() throws Exception
  {
    try (TdsServer server = TdsServer.start(0, "sa", "secret", "synapse");
        Connection conn = DriverManager.getConnection("jdbc:azuresynapse:Server=127.0.0.1;Port=" + server.getPort()
            + ";Database=synapse;User=sa;Password=secret;ReplicateDestination=cache");
        Statement st = conn.createStatement())
    {
      st.executeUpdate("CREATE TABLE rs (TableName varchar(250), LastModTime datetime, LastRunTime datetime, Status varchar(1), Info varchar(4000))");
      st.executeUpdate("INSERT INTO rs VALUES ('orders', NULL, NULL, 'S', 'Records affected: 7. Done')");
      SqlConnection session = ((AbstractConnection) conn).getDataConnection();
      VirtualTable table = new ReplicationStatusTable().create(session, session.getHandlerChain(), new TableRef(new ColumnRef("rs")), null);
      assertTrue(table.matches(session.getColumns(null, null, "rs")));
      assertFalse(new StatusTable().matches(session.getColumns(null, null, "rs")));
      assertFalse(table.isActive());
      ThreadContext.setCurrent(table);
      assertTrue(table.isActive());
      ThreadContext.setCurrent(null);

      SelectQuery query = new SelectQuery(BatchItem.fromText("SELECT id, amount FROM orders WHERE id > 1").getSelect());
      ResultCursor row = table.lookup(query, null, null);
      assertEquals(7, table.getField("AffectedRows", row));
      assertEquals("S", table.getField("Status", row));
      assertEquals("orders|127.0.0.1/synapse|cache", table.getField("_id", row));
      assertTrue(((String) table.getField("Query", row)).matches("SELECT\\s+FROM orders WHERE id > 1"));
      assertEquals(2, query.getQuery().getColumns().size());
      assertNull(table.lookup(new SelectQuery(BatchItem.fromText("SELECT * FROM other").getSelect()), null, null));

      table.createTable();
      assertNull(table.lookup(query, null, null));
    }
  }

  // Slip mended: a woken waiter took the lock without checking it, and a timeout let it in too.
  @Test
  public void oneReplicatePerTarget() throws Exception
  {
    final NamedMonitorLock first = new NamedMonitorLock("target"), second = new NamedMonitorLock("target");
    first.acquire(100);
    try
    {
      second.acquire(100);
      fail();
    }
    catch (ReplicationException e)
    {
      assertEquals("Replicate is busy.", e.getMessage());
    }
    Thread releaser = new Thread(() -> {
      try
      {
        Thread.sleep(100);
        first.release();
      }
      catch (Exception e)
      {
        throw new RuntimeException(e);
      }
    });
    releaser.start();
    second.acquire(5000);
    releaser.join();
    try
    {
      first.acquire(50);
      fail();
    }
    catch (ReplicationException e)
    {
      assertEquals("Replicate is busy.", e.getMessage());
    }
    second.release();
  }
}
