package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tdsserver.TdsSqlLog;

/**
 * Statements read, rewritten and written back as T-SQL (QueryPassthrough=false), against the server stand-in.
 */
public class SqlTranslationTest extends StandInTest
{
  private static Connection conn;

  @BeforeClass
  public static void start() throws Exception
  {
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
  }

  private static Connection connect(boolean passthrough) throws SQLException
  {
    return connect(";QueryPassthrough=" + passthrough);
  }

  @Test
  public void selectWithJoinGroupingAndPaging() throws Exception
  {
    TdsSqlLog.take();
    try (PreparedStatement ps = conn.prepareStatement("SELECT c.name, SUM(o.amount) AS total FROM cust c JOIN ord o "
        + "ON o.cust_id = c.id WHERE o.amount > ? GROUP BY c.name HAVING total > 6 ORDER BY total DESC LIMIT 2 OFFSET 1"))
    {
      // run twice: each execution writes its own tree
      for (int min : new int[] { 1, 8 })
      {
        ps.setInt(1, min);
        ResultSet rs = ps.executeQuery();
        assertEquals(2, rs.getMetaData().getColumnCount());
        assertTrue(rs.next());
        assertEquals("bob", rs.getString(1));
        assertEquals(20, rs.getInt("total"));
        assertTrue(rs.next());
        assertEquals("ann", rs.getString(1));
        assertEquals(min == 1 ? 15 : 10, rs.getInt(2));
        assertFalse(rs.next());
      }
    }
    String sent = TdsSqlLog.take().toString();
    assertTrue(sent, sent.contains("ROW_NUMBER() OVER") && !sent.contains("LIMIT"));
    try (Statement st = conn.createStatement())
    {
      ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM cust WHERE vip = true");
      assertTrue(rs.next());
      assertEquals(2, rs.getInt(1));
      rs = st.executeQuery("SELECT name FROM cust WHERE vip AND NOT (id = 3)");
      assertTrue(rs.next());
      assertEquals("ann", rs.getString(1));
      assertFalse(rs.next());
    }
  }

  @Test
  public void tablesAndChanges() throws Exception
  {
    try (Statement st = conn.createStatement())
    {
      st.executeUpdate("CREATE TABLE [dept] (id int NOT NULL, [the name] nvarchar(30) DEFAULT 'none', CONSTRAINT pk_dept PRIMARY KEY (id))");
      st.executeUpdate("CREATE TABLE emp (id int NOT NULL PRIMARY KEY, dept_id int)");
      st.executeUpdate("ALTER TABLE emp ADD salary decimal(10,2) NULL");
      st.executeUpdate("ALTER TABLE emp ADD CONSTRAINT fk_dept FOREIGN KEY (dept_id) REFERENCES dept (id)");
      st.executeUpdate("INSERT INTO dept (id) VALUES (1)");
      try (PreparedStatement ps = conn.prepareStatement("INSERT INTO emp (id, dept_id, salary) VALUES (?, ?, ?)"))
      {
        ps.setInt(1, 1);
        ps.setInt(2, 1);
        ps.setBigDecimal(3, new java.math.BigDecimal("10.50"));
        assertEquals(1, ps.executeUpdate());
      }
      try
      {
        st.executeUpdate("INSERT INTO emp (id, dept_id) VALUES (2, 9)");
        fail("the foreign key holds");
      }
      catch (SQLException expected)
      {
      }
      st.executeUpdate("ALTER TABLE emp DROP CONSTRAINT fk_dept");
      assertEquals(1, st.executeUpdate("INSERT INTO emp (id, dept_id) VALUES (2, 9)"));
      try (PreparedStatement ps = conn.prepareStatement("UPDATE emp SET salary = salary + ? WHERE id = ?"))
      {
        ps.setInt(1, 1);
        ps.setInt(2, 1);
        assertEquals(1, ps.executeUpdate());
      }
      st.executeUpdate("MERGE INTO emp AS t USING dept AS s ON t.id = s.id WHEN MATCHED THEN UPDATE SET dept_id = s.id + 10 "
          + "WHEN NOT MATCHED THEN INSERT (id, dept_id) VALUES (s.id, 0)");
      ResultSet rs = st.executeQuery("SELECT e.dept_id, e.salary, d.[the name] FROM emp e LEFT JOIN dept d ON d.id = e.id ORDER BY e.id");
      assertTrue(rs.next());
      assertEquals(11, rs.getInt(1));
      assertEquals(new java.math.BigDecimal("11.50"), rs.getBigDecimal(2));
      assertEquals("none", rs.getString(3));
      // UPSERT is a MERGE on the primary key
      st.executeUpdate("UPSERT INTO dept (id, [the name]) VALUES (1, 'one'), (5, 'five')");
      rs = st.executeQuery("SELECT COUNT(*), MAX([the name]) FROM dept");
      assertTrue(rs.next());
      assertEquals(2, rs.getInt(1));
      assertEquals("one", rs.getString(2));
      try (PreparedStatement ps = conn.prepareStatement("DELETE FROM emp WHERE id = ?"))
      {
        ps.setInt(1, 2);
        assertEquals(1, ps.executeUpdate());
      }
      rs = st.executeQuery("SELECT * FROM NativeQuery('select 1 + 1')");
      assertTrue(rs.next());
      assertEquals(2, rs.getInt(1));
    }
  }

  // A statement the reader cannot read is refused with where; with QueryPassthrough it goes to the server as written.
  @Test
  public void unreadableStatements() throws Exception
  {
    try (Statement st = conn.createStatement())
    {
      st.executeQuery("SELECT name FROM cust WHERE id =");
      fail();
    }
    catch (SQLException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("line 1, column 33"));
    }
    try (Connection c = connect(true); Statement st = c.createStatement())
    {
      TdsSqlLog.take();
      ResultSet rs = st.executeQuery("select  name from cust where id=1");
      assertTrue(rs.next());
      assertEquals("[select  name from cust where id=1]", TdsSqlLog.take().toString());
      st.executeQuery("SELECT name FROM cust WHERE id =");
      fail();
    }
    catch (SQLException e)
    {
      assertEquals("[SELECT name FROM cust WHERE id =]", TdsSqlLog.take().toString());
    }
  }

  @Test
  public void insertTaskWritesNothingWhenReadOnly() throws Exception
  {
    try (Connection ro = connect(";QueryPassthrough=false;ReadOnly=true");
        Statement st = ro.createStatement())
    {
      assertEquals(0, st.executeUpdate("INSERT INTO ord VALUES (9, 9, 9)"));
      ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM ord WHERE id = 9");
      assertTrue(rs.next());
      assertEquals(0, rs.getInt(1));
    }
  }
}
