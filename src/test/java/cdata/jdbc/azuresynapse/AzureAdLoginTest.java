package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import signin.SignInServer;
import tdsserver.TdsServer;

/**
 * Azure AD logins through DriverManager, against the TDS stand-in and the sign-in stand-in.
 */
public class AzureAdLoginTest
{
  private static TdsServer server;
  private static SignInServer signIn;

  @BeforeClass
  public static void start() throws Exception
  {
    server = TdsServer.start(0, "sa", "secret", "synapse");
    signIn = SignInServer.start();
    server.setSignIn(signIn);
  }

  @AfterClass
  public static void stop() throws Exception
  {
    server.close();
    signIn.close();
  }

  private static String url(String settings)
  {
    return "jdbc:azuresynapse:Server=127.0.0.1;Port=" + server.getPort() + ";Database=synapse;SSLServerCert=*;" + settings;
  }

  private static void assertSelects(String settings) throws SQLException
  {
    try (Connection conn = DriverManager.getConnection(url(settings));
         ResultSet rs = conn.createStatement().executeQuery("select 42"))
    {
      assertTrue(rs.next());
      assertEquals(42, rs.getInt(1));
    }
  }

  // The token goes in the FEDAUTH feature of the LOGIN7; one the sign-in service never issued is refused
  @Test
  public void accessTokenLogsIn() throws Exception
  {
    String token = signIn.issueToken("alice@example.com", "https://database.windows.net//.default");
    assertSelects("AuthScheme=AzureAD;OAuthAccessToken=" + token);
    try
    {
      DriverManager.getConnection(url("AuthScheme=AzureAD;OAuthAccessToken=made-up")).close();
      fail("a made-up token logged in");
    }
    catch (SQLException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains("Login failed"));
    }
  }
}
