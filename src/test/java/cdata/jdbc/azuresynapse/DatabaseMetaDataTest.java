package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * DatabaseMetaData and the database change through DriverManager, against the server stand-in.
 */
public class DatabaseMetaDataTest extends StandInTest
{
  /** The values of one column of all rows, read by its name. */
  private static List<String> column(ResultSet rs, String name) throws SQLException
  {
    List<String> values = new ArrayList<String>();
    while (rs.next())
    {
      values.add(rs.getString(name));
    }
    rs.close();
    return values;
  }

  @Test
  public void catalogCallsListWhatWasCreated() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table md_parent (id int identity(1,1) not null primary key, name nvarchar(40) not null)");
      stmt.executeUpdate("create table md_child (id int not null, parent_id int, note varchar(20),"
          + " constraint pk_md_child primary key (id), constraint fk_md_child foreign key (parent_id) references md_parent (id))");
      stmt.executeUpdate("create index ix_md_child_note on md_child (note)");
      stmt.executeUpdate("create view md_view as select id from md_child");
      stmt.executeUpdate("create procedure md_count @parent int, @total int output as select @total = count(*) from md_child");
      DatabaseMetaData md = conn.getMetaData();

      assertTrue(column(md.getCatalogs(), "TABLE_CAT").contains("synapse"));
      assertTrue(column(md.getSchemas(), "TABLE_SCHEM").contains("dbo"));
      assertEquals("[md_child, md_parent]", column(md.getTables(null, "dbo", "md_%", new String[] { "TABLE" }), "TABLE_NAME").toString());
      ResultSet rs = md.getTables("synapse", null, "md_v%", new String[] { "TABLE", "VIEW" });
      assertTrue(rs.next());
      assertEquals("md_view", rs.getString("TABLE_NAME"));
      assertEquals("VIEW", rs.getString("TABLE_TYPE"));
      assertFalse(rs.next());

      rs = md.getColumns(null, "dbo", "md_parent", null);
      assertTrue(rs.next());
      assertEquals("id", rs.getString("COLUMN_NAME"));
      assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
      assertEquals(DatabaseMetaData.columnNoNulls, rs.getInt("NULLABLE"));
      assertEquals("YES", rs.getString("IS_AUTOINCREMENT"));
      assertEquals(1, rs.getInt("ORDINAL_POSITION"));
      assertTrue(rs.next());
      assertEquals("name", rs.getString("COLUMN_NAME"));
      assertEquals(Types.VARCHAR, rs.getInt("DATA_TYPE"));
      assertEquals(40, rs.getInt("COLUMN_SIZE"));
      assertEquals("NO", rs.getString("IS_NULLABLE"));
      assertEquals("NO", rs.getString("IS_AUTOINCREMENT"));
      assertFalse(rs.next());
      assertEquals("[note]", column(md.getColumns(null, "dbo", "md_child", "no%"), "COLUMN_NAME").toString());
      assertTrue(column(md.getColumns(null, null, null, "note"), "TABLE_NAME").contains("md_child"));

      rs = md.getPrimaryKeys(null, "dbo", "md_child");
      assertTrue(rs.next());
      assertEquals("id", rs.getString("COLUMN_NAME"));
      assertEquals(1, rs.getShort("KEY_SEQ"));
      assertEquals("pk_md_child", rs.getString("PK_NAME"));
      assertFalse(rs.next());

      for (ResultSet keys : new ResultSet[] { md.getImportedKeys(null, "dbo", "md_child"), md.getExportedKeys(null, "dbo", "md_parent") })
      {
        assertTrue(keys.next());
        assertEquals("md_parent", keys.getString("PKTABLE_NAME"));
        assertEquals("id", keys.getString("PKCOLUMN_NAME"));
        assertEquals("md_child", keys.getString("FKTABLE_NAME"));
        assertEquals("parent_id", keys.getString("FKCOLUMN_NAME"));
        assertEquals("fk_md_child", keys.getString("FK_NAME"));
        assertFalse(keys.next());
      }

      List<String> indexes = new ArrayList<String>();
      rs = md.getIndexInfo(null, "dbo", "md_child", false, true);
      while (rs.next())
      {
        indexes.add(rs.getString("INDEX_NAME") + " " + rs.getString("COLUMN_NAME") + " " + rs.getBoolean("NON_UNIQUE"));
      }
      assertTrue(indexes.toString(), indexes.contains("ix_md_child_note note true"));
      assertTrue(indexes.toString(), indexes.contains("pk_md_child id false"));

      assertEquals("[md_count]", column(md.getProcedures(null, null, "md_%"), "PROCEDURE_NAME").toString());
      rs = md.getProcedureColumns(null, null, "md_count", "@t%");
      assertTrue(rs.next());
      assertEquals("@total", rs.getString("COLUMN_NAME"));
      assertEquals(DatabaseMetaData.procedureColumnInOut, rs.getShort("COLUMN_TYPE"));
      assertEquals(Types.INTEGER, rs.getInt("DATA_TYPE"));
      assertEquals(2, rs.getInt("ORDINAL_POSITION"));
      assertFalse(rs.next());
    }
  }

  @Test
  public void describesTheServerAndTheDriver() throws Exception
  {
    try (Connection conn = connect())
    {
      DatabaseMetaData md = conn.getMetaData();
      assertEquals("Microsoft SQL Server", md.getDatabaseProductName());
      assertEquals("12.0.2000", md.getDatabaseProductVersion());
      assertNotNull(md.getDriverName());
      assertTrue(md.getDriverVersion().startsWith(md.getDriverMajorVersion() + "."));
      assertEquals("\"", md.getIdentifierQuoteString());
      assertEquals("sa", md.getUserName());
      assertTrue(md.getConnection() == conn);
    }
  }

  // the server's error 911 reaches the caller, and the database stays the one in use
  @Test
  public void setCatalogToAMissingDatabaseFails() throws Exception
  {
    try (Connection conn = connect())
    {
      try
      {
        conn.setCatalog("nosuchdb");
        fail("USE of a missing database succeeded");
      }
      catch (SQLException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains("Database 'nosuchdb' does not exist"));
      }
      assertEquals("synapse", conn.getCatalog());
    }
  }

  // USE changes the session's database; getCatalog and db_name() follow
  @Test
  public void setCatalogChangesTheDatabase() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      conn.setCatalog("other");
      assertEquals("other", conn.getCatalog());
      ResultSet rs = stmt.executeQuery("select db_name()");
      assertTrue(rs.next());
      assertEquals("other", rs.getString(1));
    }
  }

  // a catalog is a name, not a pattern: one with "_" lists that database's objects, not the current one's
  @Test
  public void catalogWithAnUnderscoreListsThatDatabase() throws Exception
  {
    try (tdsserver.TdsServer own = tdsserver.TdsServer.start(0, "sa", "secret", "md_home", "my_db");
        Connection conn = java.sql.DriverManager.getConnection("jdbc:azuresynapse:Server=127.0.0.1;Port=" + own.getPort()
            + ";Database=my_db;User=sa;Password=secret");
        Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table cu_mine (id int not null primary key)");
      conn.setCatalog("md_home");
      stmt.executeUpdate("create table cu_theirs (id int)");
      DatabaseMetaData md = conn.getMetaData();
      assertEquals("[cu_mine]", column(md.getTables("my_db", "dbo", "cu_%", null), "TABLE_NAME").toString());
      assertEquals("[cu_mine]", column(md.getColumns("my_db", "dbo", "cu_%", null), "TABLE_NAME").toString());
      assertEquals("[cu_mine]", column(md.getPrimaryKeys("my_db", "dbo", "cu_mine"), "TABLE_NAME").toString());
    }
  }

  // with a table pattern, an identity column is told by its table, not by its name alone
  @Test
  public void identityColumnsOfAPattern() throws Exception
  {
    try (Connection conn = connect(); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table ai_one (id int identity(1,1) not null, n int)");
      stmt.executeUpdate("create table ai_two (id int not null, n int)");
      List<String> ids = new ArrayList<String>();
      ResultSet rs = conn.getMetaData().getColumns(null, "dbo", "ai_%", "id");
      while (rs.next())
      {
        ids.add(rs.getString("TABLE_NAME") + " " + rs.getString("IS_AUTOINCREMENT"));
      }
      assertEquals("[ai_one YES, ai_two NO]", ids.toString());
    }
  }
}
