package VelreBex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tdsserver.TdsServer;

/**
 * The TDS session against the server stand-in: login (TLS inside PRELOGIN, or TLS for the whole
 * session), SQL batches and their replies, a refused login.
 */
public class TdsSessionTest
{
  private static TdsServer server;

  @BeforeClass
  public static void start() throws Exception
  {
    server = TdsServer.start(0, "sa", "secret", "synapse");
  }

  @AfterClass
  public static void stop() throws Exception
  {
    server.close();
  }

  private static TdsConnection open(String password, boolean encrypt) throws Exception
  {
    final Map<String, String> properties = new HashMap<String, String>();
    properties.put("server", "127.0.0.1");
    properties.put("port", String.valueOf(server.getPort()));
    properties.put("database", "synapse");
    properties.put("user", "sa");
    properties.put("password", password);
    properties.put("encrypt", String.valueOf(encrypt));
    ConnectionContext context = new ConnectionContext()
    {
      public String getProperty(String name)
      {
        return properties.get(name.toLowerCase());
      }
    };
    ConnectionSettings2 settings = ConnectionSettings2.fromProperties(context);
    TdsConnection connection = new TdsConnection(null, null, settings, "test");
    connection.setPipeline(new ConnectionPipeline(settings, context, null));
    connection.setEventListener(new NullMetaData());
    connection.connect();
    return connection;
  }

  private static TokenStreamParser2 run(TdsConnection connection, String sql) throws Exception
  {
    return new RawBatchEntry(connection.getTdsContext(), connection.getMetaData(), sql).execute();
  }

  private static void assertSessionWorks(boolean encrypt) throws Exception
  {
    TdsConnection connection = open("secret", encrypt);
    try
    {
      TokenStreamParser2 create = run(connection, "create table t (id int, name nvarchar(20))");
      create.close();
      TokenStreamParser2 insert = run(connection, "insert into t values (1, N'one'), (2, N'two')");
      insert.close();
      assertEquals(2, insert.getRowCount());

      TokenStreamParser2 select = run(connection, "select id, name from t order by id");
      assertTrue(select.readNext());
      assertEquals(1, select.getValue(0));
      assertEquals("one", select.getValue(1));
      assertTrue(select.readNext());
      assertEquals("two", select.getValue("name"));
      assertTrue(!select.readNext());
      select.close();
      run(connection, "drop table t").close();
    }
    finally
    {
      connection.disconnect();
    }
  }

  @Test
  public void loginWithTlsForTheLoginOnly() throws Exception
  {
    assertSessionWorks(false);
  }

  @Test
  public void loginWithTlsForTheWholeSession() throws Exception
  {
    assertSessionWorks(true);
  }

  @Test
  public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception
  {
    try
    {
      open("wrong", false).disconnect();
      fail("logged in with a wrong password");
    }
    catch (LoginFailedException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("Login failed for user 'sa'."));
    }
  }
}
