package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/**
 * Prepared statements, their parameter metadata and generated keys, through DriverManager against the server stand-in.
 */
public class PreparedStatementTest extends StandInTest
{
  @Test
  public void insertsAndSelectsRowsByParameters() throws Exception
  {
    Object[][] rows = {
        { 1, "O'Brien", new BigDecimal("12.34"), Timestamp.valueOf("2024-02-29 13:14:15.123"), new byte[] { 1, 2 }, null },
        { 2, "Smith", new BigDecimal("-0.50"), Timestamp.valueOf("1999-12-31 23:59:59"), new byte[0], "x" },
        { 3, null, null, null, null, null } };
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table t (id int, name nvarchar(20), amount decimal(10,2), at datetime2, data varbinary(10), note varchar(10))");
      PreparedStatement insert = conn.prepareStatement("insert into t values (?, ?, ?, ?, ?, ?)");
      for (Object[] row : rows)
      {
        for (int i = 0; i < row.length; i++) insert.setObject(i + 1, row[i]);
        assertEquals(1, insert.executeUpdate());
      }
      PreparedStatement select = conn.prepareStatement("select * from t where id = ?");
      for (Object[] row : rows)
      {
        select.setInt(1, (Integer) row[0]);
        ResultSet rs = select.executeQuery();
        assertTrue(rs.next());
        assertEquals(row[0], rs.getInt(1));
        assertEquals(row[1], rs.getString(2));
        assertEquals(row[2], rs.getBigDecimal(3));
        assertEquals(row[3], rs.getTimestamp(4));
        assertArrayEquals((byte[]) row[4], rs.getBytes(5));
        assertEquals(row[5], rs.getString(6));
        assertFalse(rs.next());
      }
    }
  }

  @Test
  public void parameterMetaDataCountsAndDescribesTheParameters() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table described (id int not null, name varchar(20))");
      ParameterMetaData md = conn.prepareStatement("insert into described (name, id) values (?, ?)").getParameterMetaData();
      assertEquals(2, md.getParameterCount());
      assertEquals(Types.VARCHAR, md.getParameterType(1));
      assertEquals(Types.INTEGER, md.getParameterType(2));
      assertEquals(ParameterMetaData.parameterNoNulls, md.isNullable(2));
      try
      {
        md.getParameterType(3);
        fail("no error for parameter 3 of 2");
      }
      catch (SQLException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains("out of range"));
      }
    }
  }

  @Test
  public void insertsHandOutTheIdentityValuesAsGeneratedKeys() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table t2 (id int identity(1,1), name varchar(10))");
      for (int id = 1; id <= 2; id++)
      {
        stmt.executeUpdate("insert into t2 (name) values ('a')", Statement.RETURN_GENERATED_KEYS);
        ResultSet keys = stmt.getGeneratedKeys();
        assertTrue(keys.next());
        assertEquals(id, keys.getInt(1));
        assertFalse(keys.next());
      }
      PreparedStatement insert = conn.prepareStatement("insert into t2 (name) values (?)", Statement.RETURN_GENERATED_KEYS);
      insert.setString(1, "b");
      insert.executeUpdate();
      ResultSet keys = insert.getGeneratedKeys();
      assertTrue(keys.next());
      assertEquals(3, keys.getInt(1));
      // the column-names form of prepareStatement asks for the keys too
      insert = conn.prepareStatement("insert into t2 (name) values ('c')", new String[] { "id" });
      insert.executeUpdate();
      keys = insert.getGeneratedKeys();
      assertTrue(keys.next());
      assertEquals(4, keys.getInt(1));

      stmt.executeUpdate("create table nokeys (name varchar(10))");
      stmt.executeUpdate("insert into nokeys values ('a')", Statement.RETURN_GENERATED_KEYS);
      assertFalse(stmt.getGeneratedKeys().next());
    }
  }
}
