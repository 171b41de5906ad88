package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.Test;

import tdsserver.TdsBulkLoad;

/**
 * Statement and PreparedStatement batches, as SQL batches and as a bulk load, through DriverManager against the
 * server stand-in.
 */
public class BatchTest extends StandInTest
{
  private static String read(Statement stmt, String sql) throws SQLException
  {
    StringBuilder rows = new StringBuilder();
    try (ResultSet rs = stmt.executeQuery(sql))
    {
      while (rs.next())
      {
        rows.append(rs.getInt(1)).append(':').append(rs.getString(2)).append(':').append(rs.getString(3)).append(';');
      }
    }
    return rows.toString();
  }

  @Test
  public void statementBatchGivesEachCountAndGoesOnAfterAFailure() throws Exception
  {
    try (Connection conn = connect(""); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table sb (id int primary key, name nvarchar(20), note varchar(20))");
      stmt.addBatch("insert into sb values (1, 'a', null)");
      stmt.addBatch("insert into sb values (2, 'b', null)");
      stmt.addBatch("insert into sb values (3, 'c', null)");
      stmt.addBatch("update sb set note = 'x' where id >= 2");
      assertArrayEquals(new int[] { 1, 1, 1, 2 }, stmt.executeBatch());

      stmt.addBatch("insert into sb values (4, 'd', null)");
      stmt.addBatch("insert into sb values (1, 'again', null)");
      stmt.addBatch("insert into sb values (5, 'e', null)");
      try
      {
        stmt.executeBatch();
        fail("a duplicate key must fail its statement");
      }
      catch (BatchUpdateException e)
      {
        assertArrayEquals(new int[] { 1, Statement.EXECUTE_FAILED, 1 }, e.getUpdateCounts());
      }
      assertEquals("1:a:null;2:b:x;3:c:x;4:d:null;5:e:null;", read(stmt, "select * from sb order by id"));
    }
  }

  @Test
  public void preparedBatchGoesAsSqlOrAsBulkLoad() throws Exception
  {
    String[] modes = { "", ";BatchOperationMode=BCP" };
    for (int m = 0; m < modes.length; m++)
    {
      try (Connection conn = connect(modes[m]); Statement stmt = conn.createStatement())
      {
        String table = "pb" + m;
        stmt.executeUpdate("create table " + table + " (id int, name nvarchar(20), note varchar(20))");
        int loaded = TdsBulkLoad.rowsLoaded();
        PreparedStatement insert = conn.prepareStatement("insert into " + table + " (id, name, note) values (?, ?, ?)");
        Object[][] rows = { { 1, "O'Brien", "it's" }, { 2, null, "x" }, { 3, "Zoë ''", null } };
        for (Object[] row : rows)
        {
          for (int i = 0; i < row.length; i++) insert.setObject(i + 1, row[i]);
          insert.addBatch();
        }
        assertArrayEquals(new int[] { 1, 1, 1 }, insert.executeBatch());
        assertEquals(m == 0 ? 0 : 3, TdsBulkLoad.rowsLoaded() - loaded);
        assertEquals("1:O'Brien:it's;2:null:x;3:Zoë '':null;", read(stmt, "select * from " + table + " order by id"));
      }
    }
  }

  @Test
  public void bulkLoadFillsTheInsertsColumnsByName() throws Exception
  {
    try (Connection conn = connect(";BatchOperationMode=BCP"); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table bn (city nvarchar(20), country varchar(20) default 'none', id int)");
      PreparedStatement insert = conn.prepareStatement("insert into bn (id, city) values (?, ?)");
      insert.setInt(1, 1);
      insert.setString(2, "Lyon");
      insert.addBatch();
      assertArrayEquals(new int[] { 1 }, insert.executeBatch());
      assertEquals("1:Lyon:none;", read(stmt, "select id, city, country from bn"));
    }
  }

  @Test
  public void failedBulkLoadFailsEveryRowAndLoadsNone() throws Exception
  {
    try (Connection conn = connect(";BatchOperationMode=BCP"); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table bf (id int not null, name nvarchar(20))");
      PreparedStatement insert = conn.prepareStatement("insert into bf values (?, ?)");
      insert.setInt(1, 1);
      insert.setString(2, "a");
      insert.addBatch();
      insert.setNull(1, java.sql.Types.INTEGER);
      insert.addBatch();
      try
      {
        insert.executeBatch();
        fail("NULL in a NOT NULL column must fail the bulk load");
      }
      catch (BatchUpdateException e)
      {
        assertArrayEquals(new int[] { Statement.EXECUTE_FAILED, Statement.EXECUTE_FAILED }, e.getUpdateCounts());
      }
      assertEquals("", read(stmt, "select id, name, name from bf"));
    }
  }
}
