package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tdsserver.TdsServer;
import tdsserver.TdsSqlLog;

/**
 * Statements read, rewritten and written back as T-SQL (QueryPassthrough=false), against the server stand-in.
 */
public class SqlTranslationTest
{
  private static TdsServer server;
  private static Connection conn;

  @BeforeClass
  public static void start() throws Exception
  {
    server = TdsServer.start(0, "sa", "secret", "synapse");
    conn = connect(false);
    try (Statement st = conn.createStatement())
    {
      st.executeUpdate("CREATE TABLE cust (id int NOT NULL PRIMARY KEY, name varchar(20), vip bit)");
      st.executeUpdate("CREATE TABLE ord (id int, cust_id int, amount int)");
      st.executeUpdate("INSERT INTO cust VALUES (1, 'ann', 1), (2, 'bob', 0), (3, 'cy', 1), (4, 'di', 0)");
      st.executeUpdate("INSERT INTO ord VALUES (1, 1, 10), (2, 1, 5), (3, 2, 20), (4, 3, 7), (5, 4, 30), (6, 4, 1)");
    }
  }

  @AfterClass
  public static void stop() throws Exception
  {
    conn.close();
    server.close();
  }

  private static Connection connect(boolean passthrough) throws SQLException
  {
    return DriverManager.getConnection("jdbc:azuresynapse:Server=127.0.0.1;Port=" + server.getPort()
        + ";Database=synapse;User=sa;Password=secret;QueryPassthrough=" + passthrough);
  }

  @Test
  public void selectWithJoinGroupingAndPaging() throws Exception
  {
    TdsSqlLog.take();
    try (PreparedStatement ps = conn.prepareStatement("SELECT c.name, SUM(o.amount) AS total FROM cust c JOIN ord o "
        + "ON o.cust_id = c.id WHERE o.amount > ? GROUP BY c.name HAVING total > 6 ORDER BY SUM(o.amount) DESC "
        + "LIMIT 2 OFFSET 1"))
    {
      ps.setInt(1, 1);
      ResultSet rs = ps.executeQuery();
      assertEquals(2, rs.getMetaData().getColumnCount());
      assertTrue(rs.next());
      assertEquals("bob", rs.getString(1));
      assertEquals(20, rs.getInt("total"));
      assertTrue(rs.next());
      assertEquals("ann", rs.getString(1));
      assertFalse(rs.next());
    }
    String sent = TdsSqlLog.take().toString();
    assertTrue(sent, sent.contains("ROW_NUMBER() OVER") && !sent.contains("LIMIT"));
    try (Statement st = conn.createStatement())
    {
      ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM cust WHERE vip = true");
      assertTrue(rs.next());
      assertEquals(2, rs.getInt(1));
    }
  }
}
