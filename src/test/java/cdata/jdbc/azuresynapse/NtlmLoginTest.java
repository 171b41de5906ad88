package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tdsserver.TdsServer;

/**
 * The NTLM login (IntegratedSecurity) through DriverManager, against the server stand-in (domain STANDIN).
 */
public class NtlmLoginTest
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

  private static Connection connect(String password) throws SQLException
  {
    return DriverManager.getConnection("jdbc:azuresynapse:Server=127.0.0.1;Port=" + server.getPort()
        + ";Database=synapse;IntegratedSecurity=true;User=sa;Password=" + password + ";Domain=STANDIN");
  }

  @Test
  public void integratedLoginRunsASelect() throws Exception
  {
    try (Connection conn = connect("secret"); Statement stmt = conn.createStatement())
    {
      ResultSet rs = stmt.executeQuery("select N'ntlm'");
      assertTrue(rs.next());
      assertEquals("ntlm", rs.getString(1));
    }
  }

  @Test
  public void wrongPasswordGivesTheServersLoginError() throws Exception
  {
    try
    {
      connect("wrong").close();
      fail("connected with a wrong password");
    }
    catch (SQLException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("The login is from an untrusted domain"));
    }
  }
}
