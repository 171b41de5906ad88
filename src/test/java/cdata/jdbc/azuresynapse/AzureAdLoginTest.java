package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import signin.SignInServer;

/**
 * Azure AD logins through DriverManager, against the TDS stand-in and the sign-in stand-in.
 */
public class AzureAdLoginTest extends StandInTest
{
  private static SignInServer signIn;

  @BeforeClass
  public static void start() throws Exception
  {
    signIn = SignInServer.start();
    server.setSignIn(signIn);
    signIn.addUser("alice@example.com", "alice-pw");
    signIn.addClient("app-1", "app-secret");
  }

  @AfterClass
  public static void stop() throws Exception
  {
    signIn.close();
  }

  private static void assertSelects(String settings) throws SQLException
  {
    try (Connection conn = DriverManager.getConnection(url("SSLServerCert=*;" + settings));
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
    assertRefused(url("SSLServerCert=*;AuthScheme=AzureAD;OAuthAccessToken=made-up"), "a made-up token logged in", "Login failed");
  }

  // The server names the sign-in service (FEDAUTHINFO); the driver fetches the token there, then sends it
  @Test
  public void passwordFetchesToken() throws Exception
  {
    assertSelects("AuthScheme=AzurePassword;User=alice@example.com;Password=alice-pw");
  }

  @Test
  public void servicePrincipalSecretFetchesTokenAndWrongSecretGivesServiceError() throws Exception
  {
    assertSelects("AuthScheme=AzureServicePrincipal;OAuthClientId=app-1;OAuthClientSecret=app-secret;AzureTenant=contoso");
    assertRefused(url("SSLServerCert=*;AuthScheme=AzureServicePrincipal;OAuthClientId=app-1;OAuthClientSecret=wrong;AzureTenant=contoso"),
        "a wrong secret logged in", "AADSTS7000215");
  }

  // The client assertion is a JWT signed with the PFX's key, checked against the registered certificate
  @Test
  public void servicePrincipalCertSignsAssertion() throws Exception
  {
    File pfx = new File(Files.createTempDirectory("azuread").toFile(), "client.pfx");
    signIn.addClientCertificate("app-2", SignInServer.createPfx(pfx, "pfx-pw"));
    assertSelects("AuthScheme=AzureServicePrincipalCert;OAuthClientId=app-2;AzureTenant=contoso;OAuthJWTCert="
        + pfx.getPath() + ";OAuthJWTCertPassword=pfx-pw");
    pfx.delete();
  }

  @Test
  public void managedIdentityFetchesToken() throws Exception
  {
    System.setProperty("IDENTITY_ENDPOINT", signIn.getManagedIdentityEndpoint());
    try
    {
      assertSelects("AuthScheme=AzureMSI;OAuthClientId=identity-1");
    }
    finally
    {
      System.clearProperty("IDENTITY_ENDPOINT");
    }
  }

  /** A program's token store: tokens in a map, each call noted. */
  public static class Store implements ITokenStoreFactory, ITokenStore
  {
    static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    static final List<String> calls = new ArrayList<String>();

    public ITokenStore getStore(String name) { return this; }
    public String readToken(String key) { calls.add("read " + key); return tokens.get(key); }
    public void writeToken(String key, String value) { calls.add("write " + key); tokens.put(key, value); }
    public void acquireLock(String key, int seconds) { calls.add("lock " + key); }
    public void releaseLock(String key) { calls.add("unlock " + key); }
  }

  // The tokens go through the program's store under its lock: written, read and used again, refreshed once expired
  @Test
  public void tokenStoreKeepsAndRefreshesTokens() throws Exception
  {
    String settings = "AuthScheme=AzurePassword;User=alice@example.com;Password=alice-pw;TokenStoreFactory=" + Store.class.getName();
    String key = "AzurePassword:alice@example.com@organizations";
    assertSelects(settings);
    assertEquals("[lock " + key + ", read " + key + ", write " + key + ", unlock " + key + "]", Store.calls.toString());
    String first = Store.tokens.get(key);
    assertSelects(settings);
    assertEquals(first, Store.tokens.get(key));
    assertEquals(7, Store.calls.size()); // lock, read, unlock: no new token
    Store.tokens.put(key, first.replaceAll("\"OAuthTokenTimestamp\":\"\\d+\"", "\"OAuthTokenTimestamp\":\"0\""));
    assertSelects(settings);
    assertEquals("write " + key, Store.calls.get(Store.calls.size() - 2));
    assertNotEquals(first.replaceAll(".*\"OAuthAccessToken\":\"([^\"]+)\".*", "$1"),
        Store.tokens.get(key).replaceAll(".*\"OAuthAccessToken\":\"([^\"]+)\".*", "$1"));
  }
}
