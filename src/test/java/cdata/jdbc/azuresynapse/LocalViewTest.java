package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Local views: kept in the UserDefinedViews file (CREATE / ALTER / DROP LOCAL VIEW) or given by the program's
 * IUserDefinedViewsStore, and run in place of their names, against the server stand-in.
 */
public class LocalViewTest extends StandInTest
{
  /** The program's own views. */
  public static class Views implements IUserDefinedViewsStore
  {
    public List<String> listViews() { return Arrays.asList("big"); }

    public String getView(String viewName) { return "big".equals(viewName) ? "SELECT id FROM lv WHERE id >= 3" : null; }
  }

  @BeforeClass
  public static void start() throws Exception
  {
    try (Connection conn = connect(""); Statement st = conn.createStatement())
    {
      st.executeUpdate("CREATE TABLE lv (id int, name varchar(20))");
      st.executeUpdate("INSERT INTO lv VALUES (1, 'al'), (2, 'amy'), (3, 'bo'), (4, 'ann')");
    }
  }

  private static String ids(Statement st, String sql) throws SQLException
  {
    StringBuilder sb = new StringBuilder();
    try (ResultSet rs = st.executeQuery(sql))
    {
      while (rs.next()) sb.append(rs.getInt(1)).append(' ');
    }
    return sb.toString().trim();
  }

  @Test
  public void viewsInTheFile() throws Exception
  {
    File file = new File(System.getProperty("java.io.tmpdir"), "views-" + System.nanoTime() + ".json");
    String views = ";UserDefinedViews=" + file.getPath();
    try (Connection conn = connect(views); Statement st = conn.createStatement())
    {
      st.execute("CREATE LOCAL VIEW v AS SELECT id, name FROM lv WHERE id > 1");
      assertTrue(file.exists());
      assertEquals("2 4", ids(st, "SELECT * FROM v WHERE name LIKE 'a%' ORDER BY id"));
      try
      {
        st.execute("CREATE LOCAL VIEW v AS SELECT id FROM lv");
        fail();
      }
      catch (SQLException e)
      {
        assertEquals("CREATE LOCAL VIEW failed. The local view already exists. View: v", e.getMessage());
      }
      try (ResultSet rs = conn.getMetaData().getTables(null, null, "v", new String[] { "VIEW" }))
      {
        assertTrue(rs.next());
        assertEquals("VIEW", rs.getString("TABLE_TYPE"));
      }
    }
    // another connection reads the file; the statement is also translated (QueryPassthrough=false)
    try (Connection conn = connect(views + ";QueryPassthrough=false"); Statement st = conn.createStatement())
    {
      assertEquals("4", ids(st, "SELECT x.id FROM v x WHERE x.name LIKE 'a%' AND x.id > 2"));
      st.execute("ALTER LOCAL VIEW v AS SELECT id, name FROM lv WHERE id < 3");
      assertEquals("1 2", ids(st, "SELECT id FROM v WHERE name LIKE 'a%' ORDER BY id"));
      st.execute("DROP LOCAL VIEW v");
      try
      {
        st.execute("DROP LOCAL VIEW v");
        fail();
      }
      catch (SQLException e)
      {
        assertEquals("DROP LOCAL VIEW failed. The local view does not exist. View: v", e.getMessage());
      }
    }
    file.delete();
  }

  @Test
  public void viewOfTheProgramsStore() throws Exception
  {
    try (Connection conn = connect(";UserDefinedViewsStore=" + Views.class.getName()); Statement st = conn.createStatement())
    {
      assertEquals("3 4", ids(st, "SELECT b.id FROM big b JOIN lv ON lv.id = b.id ORDER BY b.id"));
      assertEquals("The view big comes from the program's UserDefinedViewsStore, which cannot be changed.", failure(st, "DROP LOCAL VIEW big"));
      assertEquals("CREATE LOCAL VIEW failed. No local views: UserDefinedViews names no file. View: x",
          failure(st, "CREATE LOCAL VIEW x AS SELECT id FROM lv"));
    }
    try (Connection conn = connect(";UserDefinedViewsStore=no.such.Views"); Statement st = conn.createStatement())
    {
      assertEquals("The UserDefinedViewsStore class could not be loaded: no.such.Views", failure(st, "SELECT id FROM lv"));
    }
  }

  /** The message the statement fails with. */
  private static String failure(Statement st, String sql)
  {
    try
    {
      st.execute(sql);
    }
    catch (SQLException e)
    {
      return e.getMessage();
    }
    throw new AssertionError(sql + " did not fail");
  }
}
