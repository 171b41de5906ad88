package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tdsserver.TdsSqlLog;

/**
 * The function mappers, MOD and the relative date ranges on the translated path (QueryPassthrough=false),
 * against the server stand-in.
 */
public class FunctionMappingTest extends StandInTest
{
  private static Connection conn;

  @BeforeClass
  public static void start() throws Exception
  {
    conn = connect(";QueryPassthrough=false");
  }

  @AfterClass
  public static void stop() throws Exception
  {
    conn.close();
  }

  @Test
  public void mappedCallsAreWrittenAsTsql() throws Exception
  {
    try (Statement st = conn.createStatement())
    {
      st.executeUpdate("CREATE TABLE fm (name nvarchar(20), d datetime, d2 datetime, n int)");
      st.executeUpdate("INSERT INTO fm VALUES ('Hello', '2024-02-15 10:30:00', '2024-03-01 00:00:00', 7), "
          + "('Hi', '2024-02-15 10:30:00', '2024-03-01 00:00:00', 8)");
      TdsSqlLog.take();
      ResultSet rs = st.executeQuery("SELECT LCASE(name), CHAR_LENGTH(name), SUBSTRING(name, 2), DAYNAME(d), "
          + "DAYOFMONTH(d), MONTHNAME(d), QUARTER(d), WEEK(d), TIMESTAMPDIFF(SQL_TSI_DAY, d, d2), DATE_TRUNC2(month, d), "
          + "CURRENT_DATE(), CURTIME(), MOD(n, 3) AS m, substring(name, 2, 2) FROM fm WHERE mod(n, 3) = 1");
      assertTrue(rs.next());
      assertEquals("hello", rs.getString(1));
      assertEquals(10, rs.getInt(2)); // DATALENGTH: bytes of nvarchar, as LengthFunctionMapper maps CHAR_LENGTH
      assertEquals("ello", rs.getString(3));
      assertEquals("Thursday", rs.getString(4));
      assertEquals(15, rs.getInt(5));
      assertEquals("February", rs.getString(6));
      assertEquals(1, rs.getInt(7));
      assertEquals(7, rs.getInt(8));
      assertEquals(15, rs.getInt(9));
      assertEquals("2024-02-01 00:00:00.0", rs.getTimestamp(10).toString());
      assertEquals(LocalDate.now().toString(), rs.getDate(11).toString());
      assertTrue(rs.getTime(12) != null);
      assertEquals(1, rs.getInt("m"));
      assertEquals("el", rs.getString(14)); // three arguments: the call as written
      assertTrue(!rs.next());
      String sent = TdsSqlLog.take().toString();
      assertTrue(sent, sent.contains("DATEADD(month, DATEDIFF(month, '00:00:00', d), '00:00:00')")
          && sent.contains("CAST(GETDATE() AS time)") && sent.contains("(n % 3) AS [m]") && sent.contains("WHERE (n % 3) = 1"));
      try
      {
        st.executeQuery("SELECT DATE_TRUNC2(week, d) FROM fm");
        fail();
      }
      catch (SQLException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains("Unsupported date type: week"));
      }
    }
  }

  @Test
  public void relativeDateRangesAreHalfOpenRanges() throws Exception
  {
    LocalDateTime today = LocalDate.now().atStartOfDay();
    LocalDateTime quarter = today.withDayOfMonth(1).minusMonths((today.getMonthValue() - 1) % 3);
    LocalDateTime[] days = { today.plusDays(1).plusHours(10), today.plusHours(12), today.plusDays(2), today.plusDays(1),
        quarter.minusDays(1), quarter.minusMonths(6), quarter.minusMonths(6).minusDays(1), quarter };
    try (Statement st = conn.createStatement())
    {
      st.executeUpdate("CREATE TABLE ev (id int, d datetime)");
      StringBuilder rows = new StringBuilder();
      for (int i = 0; i < days.length; i++)
        rows.append(i > 0 ? ", (" : "(").append(i + 1).append(", '").append(days[i].toString().replace('T', ' ')).append("')");
      st.executeUpdate("INSERT INTO ev VALUES " + rows);
      assertEquals(Arrays.asList(1, 4), ids(st.executeQuery("SELECT id FROM ev WHERE d = TOMORROW ORDER BY id")));
      assertEquals(Arrays.asList(5, 6), ids(st.executeQuery("SELECT id FROM ev WHERE d = LAST_N_QUARTERS(2) ORDER BY id")));
    }
  }

  private static List<Integer> ids(ResultSet rs) throws Exception
  {
    List<Integer> ids = new ArrayList<Integer>();
    while (rs.next()) ids.add(rs.getInt(1));
    return ids;
  }
}
