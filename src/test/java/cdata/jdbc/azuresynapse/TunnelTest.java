package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import proxyserver.ProxyServer;
import sshserver.SshStandIn;

/**
 * Connecting through an SSH tunnel and through a firewall proxy, against the SSH and proxy stand-ins.
 */
public class TunnelTest extends StandInTest
{
  private static SshStandIn ssh;
  private static ProxyServer proxy;
  private static File key;

  @BeforeClass
  public static void start() throws Exception
  {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair pair = generator.generateKeyPair();
    key = File.createTempFile("sshkey", ".pem");
    key.deleteOnExit();
    Files.write(key.toPath(), ("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(pair.getPrivate().getEncoded())
        + "\n-----END PRIVATE KEY-----\n").getBytes("US-ASCII"));
    ssh = SshStandIn.start("tunnel", "sshpass", "keyuser", pair.getPublic());
    proxy = ProxyServer.start(0, "fw", "fwpass");
  }

  @AfterClass
  public static void stop() throws Exception
  {
    proxy.close();
    ssh.close();
  }

  private static String select(String settings) throws SQLException
  {
    try (Connection conn = connect(";" + settings); ResultSet rs = conn.createStatement().executeQuery("select N'through'"))
    {
      assertTrue(rs.next());
      return rs.getString(1);
    }
  }

  private static void refused(String settings)
  {
    try
    {
      select(settings);
      fail("connected with " + settings);
    }
    catch (SQLException expected)
    {
    }
  }

  @Test
  public void sshTunnelWithPasswordOrKeyChecksTheHostKey() throws Exception
  {
    String sshServer = "UseSSH=true;SSHServer=127.0.0.1;SSHPort=" + ssh.getPort();
    assertEquals("through", select(sshServer + ";SSHUser=tunnel;SSHPassword=sshpass;SSHServerFingerPrint=" + ssh.getFingerprint()));
    assertEquals("through", select(sshServer + ";SSHUser=keyuser;SSHAuthMode=Public_Key;SSHClientCertType=PEMKEY_FILE;SSHClientCert=" + key));
    refused(sshServer + ";SSHUser=tunnel;SSHPassword=sshpass;SSHServerFingerPrint=SHA256:AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA");
  }

  @Test
  public void firewallTunnelAndSocks5CheckTheirCredentials() throws Exception
  {
    String firewall = "FirewallServer=127.0.0.1;FirewallPort=" + proxy.getPort() + ";FirewallUser=fw;FirewallPassword=";
    int relayed = proxy.getRelayed();
    assertEquals("through", select(firewall + "fwpass;FirewallType=TUNNEL"));
    assertEquals("through", select(firewall + "fwpass;FirewallType=SOCKS5"));
    assertEquals(relayed + 2, proxy.getRelayed());
    refused(firewall + "wrong;FirewallType=TUNNEL");
    refused(firewall + "wrong;FirewallType=SOCKS5");
    // without FirewallType the connection goes straight to the server (notes 1 §3.8)
    assertEquals("through", select(firewall + "fwpass"));
    assertEquals(relayed + 2, proxy.getRelayed());
  }
}
