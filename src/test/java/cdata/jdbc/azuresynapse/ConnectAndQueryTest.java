package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.Test;

/**
 * The connect-and-query jobs through DriverManager, against the server stand-in.
 */
public class ConnectAndQueryTest extends StandInTest
{
  @Test
  public void connectsAndCloses() throws Exception
  {
    Connection conn = connect();
    assertFalse(conn.isClosed());
    assertTrue(conn.isValid(5));
    assertEquals("synapse", conn.getCatalog());
    conn.close();
    assertTrue(conn.isClosed());
    assertFalse(conn.isValid(5));
    conn.close();
    // without Database the session is in the login's database, as the server reported it
    try (Connection noDatabase = DriverManager.getConnection(url("User=sa;Password=secret").replace("Database=synapse;", "")))
    {
      assertEquals("synapse", noDatabase.getCatalog());
    }
  }

  @Test
  public void wrongPasswordGivesTheServersMessage() throws Exception
  {
    assertRefused(url("User=sa;Password=wrong"), "connected with a wrong password", "Login failed for user 'sa'.");
  }

  @Test
  public void selectReturnsTypedValuesNullsAndMetadata() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table typed (i int, b bigint, v varchar(20), n nvarchar(20), d decimal(10,2), f float,"
          + " bt bit, dt date, t2 datetime2, vb varbinary(10))");
      stmt.executeUpdate("insert into typed values (7, 9000000000, 'abc', N'\u00e9t\u00e9', 12.34, 1.5, 1, '2024-02-29',"
          + " '2024-02-29 13:14:15.1234567', 0x0A0B)");
      stmt.executeUpdate("insert into typed values (null, null, null, null, null, null, null, null, null, null)");
      ResultSet rs = stmt.executeQuery("select * from typed order by i desc");
      assertTrue(rs.next());
      assertEquals(7, rs.getInt("i"));
      assertEquals(9000000000L, rs.getLong(2));
      assertEquals("abc", rs.getString("v"));
      assertEquals("\u00e9t\u00e9", rs.getString("n"));
      assertEquals(new BigDecimal("12.34"), rs.getBigDecimal("d"));
      assertEquals(1.5, rs.getDouble("f"), 0);
      assertTrue(rs.getBoolean("bt"));
      assertEquals(java.sql.Date.valueOf("2024-02-29"), rs.getDate("dt"));
      assertEquals(java.sql.Timestamp.valueOf("2024-02-29 13:14:15.1234567"), rs.getTimestamp("t2"));
      assertArrayEquals(new byte[] { 10, 11 }, rs.getBytes("vb"));
      assertFalse(rs.wasNull());
      assertTrue(rs.next());
      assertEquals(0, rs.getInt("i"));
      assertTrue(rs.wasNull());
      assertNull(rs.getString("n"));
      assertNull(rs.getBytes("vb"));
      assertFalse(rs.next());

      ResultSetMetaData md = rs.getMetaData();
      assertEquals(10, md.getColumnCount());
      assertEquals("i", md.getColumnName(1));
      // as the provider describes result columns: character columns are VARCHAR, bit is BOOLEAN
      int[] types = { Types.INTEGER, Types.BIGINT, Types.VARCHAR, Types.VARCHAR, Types.DECIMAL, Types.DOUBLE, Types.BOOLEAN,
          Types.DATE, Types.TIMESTAMP, Types.VARBINARY };
      for (int i = 0; i < types.length; i++)
      {
        assertEquals(md.getColumnName(i + 1), types[i], md.getColumnType(i + 1));
      }
      stmt.executeUpdate("drop table typed");
    }
  }

  @Test
  public void updatesReturnTheirCounts() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      assertEquals(0, stmt.executeUpdate("create table counted (id int, name varchar(10))"));
      assertEquals(3, stmt.executeUpdate("insert into counted values (1, 'a'), (2, 'b'), (3, 'c')"));
      assertEquals(2, stmt.executeUpdate("update counted set name = 'x' where id > 1"));
      assertEquals(1, stmt.executeUpdate("delete from counted where id = 1"));
      stmt.executeUpdate("drop table counted");
    }
  }

  @Test
  public void syntaxErrorGivesTheServersMessageAndTheConnectionGoesOn() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      try
      {
        stmt.executeQuery("selec 1");
        fail("no error for a syntax error");
      }
      catch (SQLException e)
      {
        assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("syntax"));
      }
      ResultSet rs = stmt.executeQuery("select 41 + 1");
      assertTrue(rs.next());
      assertEquals(42, rs.getInt(1));
    }
  }

  private static int selectInt(Connection conn, String sql) throws SQLException
  {
    try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(sql))
    {
      assertTrue(rs.next());
      return rs.getInt(1);
    }
  }

  // with autocommit off, changes wait for commit or rollback; READ UNCOMMITTED sees another session's pending row
  @Test
  public void transactionsCommitRollBackAndSetTheIsolationLevel() throws Exception
  {
    try (Connection conn = connect(); Connection other = connect(); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table tx (i int)");
      conn.setAutoCommit(false);
      assertFalse(conn.getAutoCommit());
      stmt.executeUpdate("insert into tx values (1)");
      other.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
      assertEquals(Connection.TRANSACTION_READ_UNCOMMITTED, other.getTransactionIsolation());
      assertEquals(1, selectInt(other, "select count(i) from tx"));
      conn.rollback();
      assertEquals(0, selectInt(conn, "select count(i) from tx"));
      stmt.executeUpdate("insert into tx values (2)");
      conn.commit();
      other.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      assertEquals(1, selectInt(other, "select count(i) from tx"));
      conn.setAutoCommit(true);
      stmt.executeUpdate("drop table tx");
    }
  }

  // a closed pooled connection's session serves the next connect, in the URL's database, without its open transaction and in autocommit;
  // clearPool and clearAllPools close the idle sessions
  @Test
  public void poolingHandsOnTheSessionWithoutItsTransaction() throws Exception
  {
    Connection conn = connect(";UseConnectionPooling=true");
    int spid = selectInt(conn, "select @@spid");
    conn.setCatalog("other");
    conn.close();
    conn = connect(";UseConnectionPooling=true");
    assertEquals("synapse", conn.getCatalog());
    try (ResultSet rs = conn.createStatement().executeQuery("select db_name()"))
    {
      assertTrue(rs.next());
      assertEquals("synapse", rs.getString(1));
    }
    conn.createStatement().executeUpdate("create table pooled (i int)");
    conn.setAutoCommit(false);
    conn.createStatement().executeUpdate("insert into pooled values (1)");
    conn.close();
    Connection next = connect(";UseConnectionPooling=true");
    assertEquals(spid, selectInt(next, "select @@spid"));
    assertTrue(next.getAutoCommit());
    assertEquals(0, selectInt(next, "select count(i) from pooled"));

    conn = connect(";UseConnectionPooling=true");
    spid = selectInt(conn, "select @@spid");
    conn.close();
    AzureSynapseConnection.clearPool((AzureSynapseConnection) next);
    conn = connect(";UseConnectionPooling=true");
    assertNotEquals(spid, spid = selectInt(conn, "select @@spid"));
    conn.close();
    AzureSynapseConnection.clearAllPools();
    conn = connect(";UseConnectionPooling=true");
    assertNotEquals(spid, selectInt(conn, "select @@spid"));
    conn.close();
    next.close();
    AzureSynapseConnection.clearAllPools();
  }

  @Test
  public void timeKeepsItsMilliseconds() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      ResultSet rs = stmt.executeQuery("select cast('12:34:56.789' as time(3)), cast('01:02:03.120' as time(3))");
      assertTrue(rs.next());
      assertEquals("12:34:56.789", new java.text.SimpleDateFormat("HH:mm:ss.SSS").format(rs.getTime(1)));
      assertEquals("01:02:03.120", new java.text.SimpleDateFormat("HH:mm:ss.SSS").format(rs.getTime(2)));
    }
  }

  // the values of a statement are read with the columns of its own table, not those of the statement before
  @Test
  public void valuesAreCollectedWithTheColumnsOfEachStatementsTable() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table cva (id int, label varchar(10))");
      stmt.executeUpdate("create table cvb (id int, price float)");
      VelreBex.ColumnValueCollector collector = new VelreBex.ColumnValueCollector(((AzureSynapseConnection) conn).getDataConnection());
      collector.collectValues(new VelreBex.StatementOptions(VelreBex.BatchItem.parse("UPDATE cva SET label = 'x' WHERE id = 1"), 0, null, null), null);
      assertEquals("1.5", collector.collectValues(new VelreBex.StatementOptions(VelreBex.BatchItem.parse("UPDATE cvb SET price = 1.50 WHERE id = 1"), 0, null, null), null).get("price"));
    }
  }
}
