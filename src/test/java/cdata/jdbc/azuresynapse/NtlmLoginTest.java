package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

/**
 * The NTLM login (IntegratedSecurity) through DriverManager, against the server stand-in (domain STANDIN).
 */
public class NtlmLoginTest extends StandInTest
{
  private static String ntlm(String password)
  {
    return url("IntegratedSecurity=true;User=sa;Password=" + password + ";Domain=STANDIN");
  }

  @Test
  public void integratedLoginRunsASelect() throws Exception
  {
    try (Connection conn = DriverManager.getConnection(ntlm("secret")); Statement stmt = conn.createStatement())
    {
      ResultSet rs = stmt.executeQuery("select N'ntlm'");
      assertTrue(rs.next());
      assertEquals("ntlm", rs.getString(1));
    }
  }

  @Test
  public void wrongPasswordGivesTheServersLoginError() throws Exception
  {
    assertRefused(ntlm("wrong"), "connected with a wrong password", "The login is from an untrusted domain");
  }
}
