package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Stored procedures through DriverManager against the server stand-in: a CallableStatement with a result set,
 * an OUT parameter and the return value; EXEC through a Statement.
 */
public class StoredProcedureTest extends StandInTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.execute("CREATE PROCEDURE calc @a int, @b int, @product int = NULL OUTPUT AS\nBEGIN\n"
          + "  SELECT @a AS a, @b AS b, @a + @b AS total\n  SET @product = @a * @b\n  RETURN 7\nEND");
      stmt.execute("CREATE TABLE calls (x int)");
      stmt.execute("CREATE PROCEDURE log_call @x int AS INSERT INTO calls VALUES (@x)");
      stmt.execute("CREATE PROCEDURE word @n int OUTPUT, @w nvarchar(10) AS\nBEGIN\n  SELECT @n AS n, @w AS w\n  SET @n = @n * 2\nEND");
      stmt.execute("CREATE PROCEDURE no_arguments AS INSERT INTO calls VALUES (0)");
      stmt.execute("CREATE PROCEDURE sp_three @a int, @b int = 7, @c int AS SELECT @a AS a, @b AS b, @c AS c");
    }
  }

  @Test
  public void callReturnsRowsOutputAndReturnValue() throws Exception
  {
    try (Connection conn = connect(); CallableStatement call = conn.prepareCall("{? = call calc(?, ?, ?)}"))
    {
      call.registerOutParameter(1, Types.INTEGER);
      call.registerOutParameter(4, Types.INTEGER);
      int[][] inputs = { { 3, 4 } };
      for (int[] in : inputs)
      {
        call.setInt(2, in[0]);
        call.setInt(3, in[1]);
        assertTrue(call.execute());
        try (ResultSet rs = call.getResultSet())
        {
          assertTrue(rs.next());
          assertEquals(in[0], rs.getInt("a"));
          assertEquals(in[0] + in[1], rs.getInt(3));
          assertFalse(rs.next());
        }
        assertFalse(call.getMoreResults());
        assertEquals(in[0] * in[1], call.getInt(4));
        assertEquals(in[0] * in[1], call.getInt("product"));
        assertFalse(call.wasNull());
        assertEquals(7, call.getInt(1));
      }
    }
  }

  @Test
  public void callWithoutReturnValueGoesByPosition() throws Exception
  {
    // sp_sproc_columns lists @RETURN_VALUE first: the first ? is still @a
    try (Connection conn = connect(); CallableStatement call = conn.prepareCall("{call calc(?, ?, ?)}"))
    {
      call.setInt(1, 2);
      call.setInt(2, 10);
      call.registerOutParameter("product", Types.VARCHAR);
      call.executeQuery().close();
      assertEquals("20", call.getObject("@product"));
      assertEquals(20L, call.getLong(3));
    }
  }

  @Test
  public void callWithoutResultSetGivesItsUpdateCount() throws Exception
  {
    try (Connection conn = connect(); CallableStatement call = conn.prepareCall("{call log_call(?)}"))
    {
      call.setInt(1, 1);
      assertEquals(1, call.executeUpdate());
    }
  }

  @Test
  public void callFromAStatementSendsItsLiterals() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      assertTrue(stmt.execute("{call word(3, 'x')}"));
      try (ResultSet rs = stmt.getResultSet())
      {
        assertTrue(rs.next());
        assertEquals(3, rs.getInt("n"));
        assertEquals("x", rs.getString("w"));
      }
      assertFalse(stmt.execute("CALL no_arguments"));
    }
  }

  @Test
  public void preparedCallSendsALiteralBesideAMarker() throws Exception
  {
    try (Connection conn = connect(); CallableStatement call = conn.prepareCall("{call word(?, 'y')}");
        CallableStatement product = conn.prepareCall("{call calc(3, 4, ?)}"))
    {
      call.setInt(1, 5);
      call.registerOutParameter(1, Types.INTEGER);
      try (ResultSet rs = call.executeQuery())
      {
        assertTrue(rs.next());
        assertEquals("y", rs.getString("w"));
      }
      assertEquals(10, call.getInt(1));
      // the literals come first: marker 1 is the third argument, @product
      product.registerOutParameter(1, Types.INTEGER);
      product.execute();
      assertEquals(12, product.getInt(1));
    }
  }

  // a positional DEFAULT keeps its place: @b takes the procedure's default and 3 goes to @c
  @Test
  public void positionalDefaultKeepsItsPlace() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      for (String call : new String[] { "EXEC sp_three 1, DEFAULT, 3", "{call sp_three(1, DEFAULT, 3)}" })
      {
        try (ResultSet rs = stmt.executeQuery(call))
        {
          assertTrue(rs.next());
          assertEquals(1, rs.getInt("a"));
          assertEquals(7, rs.getInt("b"));
          assertEquals(3, rs.getInt("c"));
        }
      }
    }
  }

  @Test
  public void execRunsTheProcedureAndAnUnknownOneFails() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      assertTrue(stmt.execute("EXEC calc 1, 2"));
      try (ResultSet rs = stmt.getResultSet())
      {
        assertTrue(rs.next());
        assertEquals(3, rs.getInt("total"));
      }
      // in a batch of two statements the EXEC goes as SQL text: its rows end with DONEINPROC, then DONEPROC
      assertTrue(stmt.execute("SET NOCOUNT ON; EXEC calc @b = 5, @a = 4"));
      try (ResultSet rs = stmt.getResultSet())
      {
        assertTrue(rs.next());
        assertEquals(9, rs.getInt("total"));
      }
      try
      {
        stmt.execute("EXEC no_such_procedure 1");
        fail("an unknown procedure was called");
      }
      catch (SQLException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains("Could not find stored procedure 'no_such_procedure'"));
      }
    }
  }
}
