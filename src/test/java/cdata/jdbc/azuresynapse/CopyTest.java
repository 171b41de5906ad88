package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import blobserver.BlobServer;

/**
 * PreparedStatement INSERT batches in COPY mode: CSV files staged in the blob stand-in, loaded by COPY INTO.
 */
public class CopyTest extends StandInTest
{
  private static BlobServer blobs;

  @BeforeClass
  public static void start() throws Exception
  {
    blobs = BlobServer.start(0);
  }

  @AfterClass
  public static void stop() throws Exception
  {
    blobs.close();
  }

  private static Connection copying(String more) throws SQLException
  {
    return connect(";BatchOperationMode=COPY;StorageAccountLocation=http://127.0.0.1:" + blobs.getPort() + "/staging" + more);
  }

  private static int[] insert(Connection conn, String table, Object[][] rows) throws SQLException
  {
    try (Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table " + table + " (id int, name nvarchar(40), amount decimal(10,2), due date, note varchar(10))");
    }
    PreparedStatement insert = conn.prepareStatement("insert into " + table + " (id, name, amount, due, note) values (?, ?, ?, ?, ?)");
    for (Object[] row : rows)
    {
      for (int i = 0; i < row.length; i++) insert.setObject(i + 1, row[i]);
      insert.addBatch();
    }
    return insert.executeBatch();
  }

  @Test
  public void rowsGoThroughBlobsAndCopyInto() throws Exception
  {
    Object[][] rows = {
        { 1, "Smith, \"Jr\"", new BigDecimal("12.50"), Date.valueOf("2024-01-31"), null },
        { 2, "", null, Date.valueOf("1999-12-01"), "x" },
        { 3, null, new BigDecimal("-0.05"), null, "it's" } };
    String[] settings = { ";AzureSASToken=?sv=2020-08-04&sp=rwd&sig=abc", ";AzureSASToken=sv=1&sig=x;CopyBatchSize=2;CustomizeDateFormat=dd/MM/yyyy" };
    for (int s = 0; s < settings.length; s++)
    {
      try (Connection conn = copying(settings[s]); Statement stmt = conn.createStatement())
      {
        int committed = blobs.getCommitted();
        assertArrayEquals(new int[] { 1, 1, 1 }, insert(conn, "ct" + s, rows));
        assertEquals(s + 1, blobs.getCommitted() - committed); // one file, or one per two rows
        assertTrue(blobs.blobNames().toString(), blobs.blobNames().isEmpty());
        StringBuilder read = new StringBuilder();
        try (ResultSet rs = stmt.executeQuery("select * from ct" + s + " order by id"))
        {
          while (rs.next())
          {
            for (int i = 1; i <= 5; i++) read.append(rs.getString(i)).append(i < 5 ? "|" : ";");
          }
        }
        assertEquals("1|Smith, \"Jr\"|12.50|2024-01-31|null;2||null|1999-12-01|x;3|null|-0.05|null|it's;", read.toString());
      }
    }
  }

  @Test
  public void customizedDateFormatKeepsTheTimeOfDatetime() throws Exception
  {
    try (Connection conn = copying(";AzureSASToken=sv=1&sig=x;CustomizeDateFormat=dd/MM/yyyy"); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table cdt (id int, at datetime)");
      PreparedStatement insert = conn.prepareStatement("insert into cdt (id, at) values (?, ?)");
      insert.setInt(1, 1);
      insert.setTimestamp(2, Timestamp.valueOf("2022-12-31 13:14:15"));
      insert.addBatch();
      assertArrayEquals(new int[] { 1 }, insert.executeBatch());
      try (ResultSet rs = stmt.executeQuery("select at from cdt"))
      {
        assertTrue(rs.next());
        assertEquals(Timestamp.valueOf("2022-12-31 13:14:15"), rs.getTimestamp(1));
      }
    }
  }

  @Test
  public void missingOrRefusedSasFailsTheBatch() throws Exception
  {
    Object[][] rows = { { 1, "a", null, null, null } };
    try (Connection conn = copying(""))
    {
      insert(conn, "cn", rows);
      fail("COPY mode needs AzureSASToken");
    }
    catch (SQLException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("AzureSASToken and StorageAccountLocation must be set"));
    }
    try (Connection conn = copying(";AzureSASToken=sv=2020-08-04"))
    {
      insert(conn, "cr", rows);
      fail("the blob service refuses a token without a signature");
    }
    catch (SQLException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("HTTP 403"));
    }
  }

  // a file that fails to upload fails its rows and those of the files after it, which are never loaded
  @Test
  public void failedUploadFailsTheRowsOfTheLaterFiles() throws Exception
  {
    Object[][] rows = { { 1, "a", null, null, null }, { 2, "b", null, null, null }, { 3, "c", null, null, null } };
    try (Connection conn = copying(";AzureSASToken=sv=1&sig=x;CopyBatchSize=1"); Statement stmt = conn.createStatement())
    {
      blobs.refuse(1);
      try
      {
        insert(conn, "cu", rows);
        fail("the refused upload must fail the batch");
      }
      catch (BatchUpdateException e)
      {
        assertArrayEquals(new int[] { Statement.EXECUTE_FAILED, Statement.EXECUTE_FAILED, Statement.EXECUTE_FAILED }, e.getUpdateCounts());
      }
      try (ResultSet rs = stmt.executeQuery("select count(*) from cu"))
      {
        assertTrue(rs.next());
        assertEquals(0, rs.getInt(1));
      }
    }
  }
}
