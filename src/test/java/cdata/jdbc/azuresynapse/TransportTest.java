package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import VelreBex.ForwardingListener;
import tdsserver.TdsServer;

/**
 * The transport jobs through DriverManager, against the server stand-in: the server certificate check,
 * TLS client certificates, the gateway redirect and reconnecting a dropped connection.
 */
public class TransportTest extends StandInTest
{
  private static File dir;
  private static File serverPem;
  private static File clientStore;
  private static File clientPem;

  @BeforeClass
  public static void start() throws Exception
  {
    dir = Files.createTempDirectory("transport-test").toFile();
    serverPem = new File(dir, "server.pem");
    TdsServer.exportCertificate(serverPem);
    clientStore = new File(dir, "client.p12");
    clientPem = new File(dir, "client.pem");
    keytool("-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=jdbc-client",
        "-storetype", "PKCS12", "-keystore", clientStore.getPath(), "-storepass", "clientpw", "-keypass", "clientpw");
    keytool("-exportcert", "-rfc", "-alias", "client", "-keystore", clientStore.getPath(), "-storepass", "clientpw",
        "-file", clientPem.getPath());
  }

  private static void keytool(String... args) throws Exception
  {
    String[] command = new String[args.length + 1];
    command[0] = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
    System.arraycopy(args, 0, command, 1, args.length);
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(dir, "keytool.log")).start();
    assertEquals("keytool " + args[0], 0, process.waitFor());
  }

  @AfterClass
  public static void stop() throws Exception
  {
    for (File file : dir.listFiles())
    {
      file.delete();
    }
    dir.delete();
  }

  private static String url(TdsServer target, String more)
  {
    return "jdbc:azuresynapse:Server=127.0.0.1;Port=" + target.getPort() + ";Database=synapse;User=sa;Password=secret;" + more;
  }

  private static String selectOne(Connection conn) throws SQLException
  {
    try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("select N'one'"))
    {
      assertTrue(rs.next());
      return rs.getString(1);
    }
  }

  // SSLServerCert names the certificate to accept; without it the JVM's trust store decides
  @Test
  public void encryptChecksTheServerCertificate() throws Exception
  {
    String pem = new String(Files.readAllBytes(serverPem.toPath()), "US-ASCII");
    byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
    String thumbprint = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(der)));
    for (String trusted : new String[] { serverPem.getPath(), thumbprint })
    {
      try (Connection conn = DriverManager.getConnection(url(server, "Encrypt=true;SSLServerCert=" + trusted)))
      {
        assertEquals("one", selectOne(conn));
        assertTrue(server.lastSessionEncrypted());
      }
    }
    for (String refused : new String[] { "Encrypt=true;SSLServerCert=" + clientPem.getPath(), "UseSSL=true" })
    {
      try
      {
        DriverManager.getConnection(url(server, refused)).close();
        fail("connected with " + refused);
      }
      catch (SQLException e)
      {
        assertTrue(e.getMessage(), e.getMessage().contains("CN=localhost"));
      }
    }
    server.requireEncryption(true); // a server that requires encryption keeps TLS on without Encrypt
    try (Connection conn = DriverManager.getConnection(url(server, "SSLServerCert=" + thumbprint)))
    {
      assertEquals("one", selectOne(conn));
      assertTrue(server.lastSessionEncrypted());
    }
    finally
    {
      server.requireEncryption(false);
    }
  }

  // the certificate of the key store that SSLClientCert names is offered when the server asks for one
  @Test
  public void offersTheClientCertificate() throws Exception
  {
    server.requestClientCertificate(true);
    try (Connection conn = DriverManager.getConnection(url(server, "Encrypt=true;SSLServerCert=*;SSLClientCert="
        + clientStore.getPath() + ";SSLClientCertType=PFXFILE;SSLClientCertPassword=clientpw;SSLClientCertSubject=jdbc-client")))
    {
      assertEquals("one", selectOne(conn));
      assertEquals("CN=jdbc-client", server.lastClientSubject());
    }
    finally
    {
      server.requestClientCertificate(false);
    }
  }

  // a login answered with a routing ENVCHANGE is made again on the server and port it names
  @Test
  public void followsTheGatewayRedirect() throws Exception
  {
    try (TdsServer target = TdsServer.start(0, "sa", "secret", "routed"); TdsServer gateway = TdsServer.start(0, "sa", "secret", "gateway"))
    {
      gateway.redirectTo("127.0.0.1", target.getPort());
      try (Connection conn = DriverManager.getConnection(url(gateway, "Database=routed")))
      {
        assertEquals("routed", conn.getCatalog());
        assertEquals("one", selectOne(conn));
      }
    }
  }

  // after the server drops the session, the next statement connects again and runs
  @Test
  public void reconnectsADroppedConnection() throws Exception
  {
    try (Connection conn = DriverManager.getConnection(url(server, "")); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table kept (i int)");
      stmt.executeUpdate("insert into kept values (42)");
      server.dropSessions();
      try (ResultSet rs = stmt.executeQuery("select i from kept"))
      {
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
      }
      assertEquals("one", selectOne(conn));
    }
  }

  // without SSLServerCert, a certificate that the trust store trusts must also name the server connected to
  @Test
  public void encryptChecksTheServerName() throws Exception
  {
    File trust = new File(dir, "trust.jks");
    keytool("-importcert", "-noprompt", "-alias", "tds", "-file", serverPem.getPath(), "-storetype", "JKS",
        "-keystore", trust.getPath(), "-storepass", "trustpw");
    System.setProperty("javax.net.ssl.trustStore", trust.getPath());
    System.setProperty("javax.net.ssl.trustStorePassword", "trustpw");
    try
    {
      try (Connection conn = DriverManager.getConnection(url(server, "Encrypt=true")))
      {
        assertEquals("one", selectOne(conn));
      }
      assertRefused(url(server, "Encrypt=true").replace("127.0.0.1", "127.0.0.2"), "127.0.0.2 is not in the certificate", "CN=localhost");
    }
    finally
    {
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
    }
  }

  // SslConnection: a minimum strength keeps the strong TLS 1.3 and ChaCha20 suites, and a handshake with a parent
  // connection that the bridge tunnel waits for ends
  @Test(timeout = 30000)
  public void sslConnectionKeepsStrongSuitesAndEndsItsHandshake() throws Exception
  {
    Class<?> base = Class.forName("VelreBex.Connection2");
    Constructor<?> parent = base.getDeclaredConstructor(Object.class);
    Constructor<?> make = Class.forName("VelreBex.SslConnection").getDeclaredConstructor(base, Object.class);
    parent.setAccessible(true);
    make.setAccessible(true);
    Object ssl = make.newInstance(parent.newInstance((Object) null), null);
    Field socket = ssl.getClass().getDeclaredField("sslSocket");
    socket.setAccessible(true);
    socket.set(ssl, SSLContext.getDefault().getSocketFactory().createSocket());
    Method strength = ssl.getClass().getDeclaredMethod("setMinStrength", int.class);
    strength.setAccessible(true);
    strength.invoke(ssl, 128);
    Method suites = ssl.getClass().getDeclaredMethod("enabledCipherSuites");
    suites.setAccessible(true);
    List<String> kept = Arrays.asList((String[]) suites.invoke(ssl));
    for (String suite : new String[] { "TLS_AES_128_GCM_SHA256", "TLS_AES_256_GCM_SHA384", "TLS_CHACHA20_POLY1305_SHA256",
        "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256", "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256" })
    {
      assertTrue(suite + " in " + kept, kept.contains(suite));
    }
    try (ServerSocket peer = new ServerSocket(0))
    {
      new Thread(() -> {
        try (Socket s = peer.accept())
        {
          Thread.sleep(500); // answers nothing, then closes
        }
        catch (Exception e)
        {
        }
      }).start();
      socket.set(ssl, SSLContext.getDefault().getSocketFactory().createSocket("127.0.0.1", peer.getLocalPort()));
      Method handshake = ssl.getClass().getDeclaredMethod("startHandshake", boolean.class);
      handshake.setAccessible(true);
      try
      {
        handshake.invoke(ssl, true);
        fail("a closed handshake succeeded");
      }
      catch (InvocationTargetException e)
      {
        assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("Cannot conclude ssl handshake"));
      }
    }
  }

  // ForwardingListener passes status and connection status events on to its StatusListener
  @Test
  public void forwardingListenerPassesTheStatusOn()
  {
    List<String> statuses = new ArrayList<String>();
    ForwardingListener listener = new ForwardingListener((code, message) -> statuses.add(code + " " + message));
    listener.onStatus(1, "status");
    listener.onConnectionStatus("Connected", 2, "connected");
    assertEquals("[1 status, 2 connected]", statuses.toString());
  }

  // a commit or a statement after the server dropped the session of a transaction fails: its changes went with it
  @Test
  public void aTransactionLostWithTheSessionFails() throws Exception
  {
    try (Connection conn = DriverManager.getConnection(url(server, "")); Statement stmt = conn.createStatement())
    {
      stmt.executeUpdate("create table lost (i int)");
      conn.setAutoCommit(false);
      stmt.executeUpdate("insert into lost values (1)");
      server.dropSessions();
      try
      {
        conn.commit();
        fail("the commit of a lost transaction succeeded");
      }
      catch (SQLException expected)
      {
      }
      stmt.executeUpdate("insert into lost values (2)"); // the transaction goes on in the new session
      server.dropSessions();
      try
      {
        stmt.executeUpdate("insert into lost values (3)");
        fail("a statement after the transaction was lost succeeded");
      }
      catch (SQLException expected)
      {
      }
      conn.rollback();
      conn.setAutoCommit(true);
      try (ResultSet rs = stmt.executeQuery("select count(*) from lost"))
      {
        assertTrue(rs.next());
        assertEquals(0, rs.getInt(1));
      }
    }
  }
}
