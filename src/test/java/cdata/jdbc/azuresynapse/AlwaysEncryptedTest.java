package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tdsserver.TdsServer;

/**
 * Always Encrypted through DriverManager against the server stand-in: the column master key is an RSA key pair
 * in a PKCS#12 key store (javax.net.ssl.keyStore), the column encryption key is wrapped in SQL Server's format.
 */
public class AlwaysEncryptedTest
{
  private static final String PASSWORD = "storepass";
  private static TdsServer server;
  private static File store;

  @BeforeClass
  public static void start() throws Exception
  {
    server = TdsServer.start(0, "sa", "secret", "aedb");
    store = File.createTempFile("cmk", ".p12");
    store.delete();
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
        "-genkeypair", "-alias", "cmk", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Always Encrypted CMK",
        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
        .redirectErrorStream(true).start();
    assertEquals(0, keytool.waitFor());
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(store))
    {
      ks.load(in, PASSWORD.toCharArray());
    }
    Certificate cert = ks.getCertificate("cmk");
    String keyPath = "CurrentUser/My/" + hex(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));

    try (Connection conn = connect(false); Statement stmt = conn.createStatement())
    {
      String encrypted = " ENCRYPTED WITH (COLUMN_ENCRYPTION_KEY = CEK1, ENCRYPTION_TYPE = RANDOMIZED, "
          + "ALGORITHM = 'AEAD_AES_256_CBC_HMAC_SHA256')";
      stmt.execute("CREATE COLUMN MASTER KEY CMK1 WITH (KEY_STORE_PROVIDER_NAME = 'MSSQL_CERTIFICATE_STORE', KEY_PATH = '"
          + keyPath + "')");
      for (String name : new String[] { "CEK1", "CEK2" })
        stmt.execute("CREATE COLUMN ENCRYPTION KEY " + name + " WITH VALUES (COLUMN_MASTER_KEY = CMK1, ALGORITHM = 'RSA_OAEP', "
            + "ENCRYPTED_VALUE = 0x" + wrapNewKey(cert, (PrivateKey) ks.getKey("cmk", PASSWORD.toCharArray()), keyPath) + ")");
      stmt.execute("CREATE TABLE people (id int, "
          + "name varchar(50) ENCRYPTED WITH (COLUMN_ENCRYPTION_KEY = CEK1, ENCRYPTION_TYPE = DETERMINISTIC, "
          + "ALGORITHM = 'AEAD_AES_256_CBC_HMAC_SHA256'), "
          + "age int ENCRYPTED WITH (COLUMN_ENCRYPTION_KEY = CEK1, ENCRYPTION_TYPE = RANDOMIZED, "
          + "ALGORITHM = 'AEAD_AES_256_CBC_HMAC_SHA256'), born date" + encrypted + ", wake time(0)" + encrypted
          + ", seen datetime" + encrypted + ")");
      stmt.execute("CREATE TABLE pets (a varchar(20) ENCRYPTED WITH (COLUMN_ENCRYPTION_KEY = CEK1, "
          + "ENCRYPTION_TYPE = DETERMINISTIC, ALGORITHM = 'AEAD_AES_256_CBC_HMAC_SHA256'), "
          + "b varchar(20) ENCRYPTED WITH (COLUMN_ENCRYPTION_KEY = CEK2, ENCRYPTION_TYPE = DETERMINISTIC, "
          + "ALGORITHM = 'AEAD_AES_256_CBC_HMAC_SHA256'))");
      stmt.execute("CREATE TABLE gaps (id int, i int" + encrypted + ", v varchar(20)" + encrypted + ", n nvarchar(20)"
          + encrypted + ", f float" + encrypted + ", name varchar(20)" + encrypted + ")");
    }
  }

  /**
   * A new random CEK in SQL Server's envelope: version 1, key path length, ciphertext length, key path (UTF-16LE,
   * lower case), the CEK encrypted by RSA-OAEP (SHA-1), then an RSA signature of the SHA-256 of all that; in hex.
   */
  private static String wrapNewKey(Certificate cert, PrivateKey key, String keyPath) throws Exception
  {
    byte[] cek = new byte[32];
    new SecureRandom().nextBytes(cek);
    Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
    rsa.init(Cipher.ENCRYPT_MODE, cert.getPublicKey());
    byte[] wrapped = rsa.doFinal(cek);
    byte[] path = keyPath.toLowerCase().getBytes("UTF-16LE");
    ByteBuffer envelope = ByteBuffer.allocate(5 + path.length + wrapped.length).order(ByteOrder.LITTLE_ENDIAN);
    envelope.put((byte) 1).putShort((short) path.length).putShort((short) wrapped.length).put(path).put(wrapped);
    Signature signer = Signature.getInstance("SHA256withRSA");
    signer.initSign(key);
    signer.update(MessageDigest.getInstance("SHA-256").digest(envelope.array()));
    return hex(envelope.array()) + hex(signer.sign());
  }

  @AfterClass
  public static void stop() throws Exception
  {
    server.close();
    store.delete();
  }

  @After
  public void forgetKeyStore()
  {
    System.clearProperty("javax.net.ssl.keyStore");
    System.clearProperty("javax.net.ssl.keyStorePassword");
    System.clearProperty("javax.net.ssl.keyStoreType");
  }

  private static Connection connect(boolean alwaysEncrypted) throws SQLException
  {
    return DriverManager.getConnection("jdbc:azuresynapse:Server=127.0.0.1;Port=" + server.getPort()
        + ";Database=aedb;User=sa;Password=secret" + (alwaysEncrypted ? ";EnableAlwaysEncrypted=true" : ""));
  }

  private static void useKeyStore(String password)
  {
    System.setProperty("javax.net.ssl.keyStore", store.getPath());
    System.setProperty("javax.net.ssl.keyStorePassword", password);
    System.setProperty("javax.net.ssl.keyStoreType", "PKCS12");
  }

  private static String hex(byte[] bytes)
  {
    StringBuilder s = new StringBuilder();
    for (byte b : bytes) s.append(String.format("%02X", b & 0xFF));
    return s.toString();
  }

  @Test
  public void encryptsParametersAndDecryptsResults() throws Exception
  {
    String[] names = { "Alice", "Bob", "Alice" };
    int[] ages = { 31, 31, 27 };
    useKeyStore(PASSWORD);
    try (Connection conn = connect(true))
    {
      PreparedStatement insert = conn.prepareStatement(
          "INSERT INTO people (id, name, age, born, wake, seen) VALUES (?, ?, ?, ?, ?, ?)");
      for (int i = 0; i < names.length; i++)
      {
        insert.setInt(1, i + 1);
        insert.setObject(2, names[i], Types.VARCHAR);
        insert.setInt(3, ages[i]);
        insert.setDate(4, Date.valueOf("1890-05-1" + i));
        insert.setTime(5, Time.valueOf("07:3" + i + ":15"));
        insert.setTimestamp(6, Timestamp.valueOf("2024-02-2" + i + " 13:45:10.5"));
        assertEquals(1, insert.executeUpdate());
      }
      ResultSet rs = conn.createStatement().executeQuery("SELECT id, name, age, born, wake, seen FROM people ORDER BY id");
      for (int i = 0; i < names.length; i++)
      {
        assertTrue(rs.next());
        assertEquals(i + 1, rs.getInt(1));
        assertEquals(names[i], rs.getString(2));
        assertEquals(ages[i], rs.getInt(3));
        assertEquals(Date.valueOf("1890-05-1" + i), rs.getDate(4));
        assertEquals(Time.valueOf("07:3" + i + ":15"), rs.getTime(5));
        assertEquals(Timestamp.valueOf("2024-02-2" + i + " 13:45:10.5"), rs.getTimestamp(6));
      }
      assertFalse(rs.next());
    }
    // without Always Encrypted the columns are the ciphertext the server holds: the same for the same name
    // (deterministic), different for the same age (randomized)
    try (Connection conn = connect(false))
    {
      ResultSet rs = conn.createStatement().executeQuery("SELECT name, age FROM people ORDER BY id");
      byte[][] name = new byte[3][];
      byte[][] age = new byte[3][];
      for (int i = 0; i < 3; i++)
      {
        assertTrue(rs.next());
        name[i] = rs.getBytes(1);
        age[i] = rs.getBytes(2);
      }
      assertFalse(Arrays.equals(names[0].getBytes("US-ASCII"), name[0]));
      assertTrue(Arrays.equals(name[0], name[2]));
      assertFalse(Arrays.equals(name[0], name[1]));
      assertFalse(Arrays.equals(age[0], age[1]));
    }
  }

  @Test
  public void nullsInEncryptedColumns() throws Exception
  {
    useKeyStore(PASSWORD);
    try (Connection conn = connect(true))
    {
      conn.createStatement().execute("CREATE TABLE notes (id int)"); // no parameters: a batch, nothing to encrypt
      PreparedStatement insert = conn.prepareStatement("INSERT INTO gaps (id, i, v, n, f, name) VALUES (?, ?, ?, ?, ?, ?)");
      insert.setInt(1, 7);
      insert.setNull(2, Types.INTEGER);
      insert.setNull(3, Types.VARCHAR);
      insert.setNull(4, Types.NVARCHAR);
      insert.setNull(5, Types.DOUBLE);
      insert.setObject(6, "Carol", Types.VARCHAR);
      assertEquals(1, insert.executeUpdate());
      ResultSet rs = conn.createStatement().executeQuery("SELECT id, i, v, n, f, name FROM gaps");
      assertTrue(rs.next());
      assertEquals(7, rs.getInt(1));
      for (int column = 2; column <= 5; column++)
      {
        assertEquals(null, rs.getObject(column));
        assertTrue(rs.wasNull());
      }
      assertEquals("Carol", rs.getString(6));
      assertFalse(rs.next());
    }
  }

  @Test
  public void wrongKeyStorePasswordIsAnError() throws Exception
  {
    useKeyStore("wrong");
    try (Connection conn = connect(true))
    {
      PreparedStatement insert = conn.prepareStatement("INSERT INTO people (id, name, age) VALUES (?, ?, ?)");
      insert.setInt(1, 9);
      insert.setObject(2, "Mallory", Types.VARCHAR);
      insert.setInt(3, 50);
      insert.executeUpdate();
      fail("no error with a wrong key store password");
    }
    catch (SQLException expected)
    {
    }
    try (Connection conn = connect(false))
    {
      ResultSet rs = conn.createStatement().executeQuery("SELECT count(*) FROM people WHERE id = 9");
      assertTrue(rs.next());
      assertEquals(0, rs.getInt(1));
    }
  }

  @Test
  public void eachResultSetHasItsOwnKeyTable() throws Exception
  {
    useKeyStore(PASSWORD);
    try (Connection conn = connect(true))
    {
      PreparedStatement insert = conn.prepareStatement("INSERT INTO pets (a, b) VALUES (?, ?)");
      insert.setObject(1, "cat", Types.VARCHAR);
      insert.setObject(2, "dog", Types.VARCHAR);
      insert.executeUpdate();
      // the second result's column is under CEK2, ordinal 0 of its own COLMETADATA's CEK table
      Statement stmt = conn.createStatement();
      assertTrue(stmt.execute("SELECT a FROM pets; SELECT b FROM pets"));
      ResultSet rs = stmt.getResultSet();
      assertTrue(rs.next());
      assertEquals("cat", rs.getString(1));
      assertTrue(stmt.getMoreResults());
      rs = stmt.getResultSet();
      assertTrue(rs.next());
      assertEquals("dog", rs.getString(1));
    }
  }

  @Test
  public void alteredKeyOrCiphertextIsRefused() throws Exception
  {
    String encrypted = " ENCRYPTED WITH (COLUMN_ENCRYPTION_KEY = CEK1, ENCRYPTION_TYPE = DETERMINISTIC, "
        + "ALGORITHM = 'AEAD_AES_256_CBC_HMAC_SHA256')";
    useKeyStore(PASSWORD);
    try (Connection conn = connect(true))
    {
      conn.createStatement().execute("CREATE TABLE marks (id int, v varchar(20)" + encrypted + ")");
      PreparedStatement insert = conn.prepareStatement("INSERT INTO marks (id, v) VALUES (?, ?)");
      insert.setInt(1, 1);
      insert.setObject(2, "Dave", Types.VARCHAR);
      assertEquals(1, insert.executeUpdate());
    }
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(store))
    {
      ks.load(in, PASSWORD.toCharArray());
    }
    Certificate cert = ks.getCertificate("cmk");
    String value = wrapNewKey(cert, (PrivateKey) ks.getKey("cmk", PASSWORD.toCharArray()),
        "CurrentUser/My/" + hex(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));
    try (Connection conn = connect(false); Statement stmt = conn.createStatement())
    {
      // a key whose signature is not the column master key's, and a stored value with one IV bit flipped
      stmt.execute("CREATE COLUMN ENCRYPTION KEY CEK9 WITH VALUES (COLUMN_MASTER_KEY = CMK1, ALGORITHM = 'RSA_OAEP', "
          + "ENCRYPTED_VALUE = 0x" + value.substring(0, value.length() - 1) + (value.endsWith("0") ? "1" : "0") + ")");
      stmt.execute("CREATE TABLE forged (v varchar(20)" + encrypted.replace("CEK1", "CEK9") + ")");
      ResultSet rs = stmt.executeQuery("SELECT v FROM marks");
      assertTrue(rs.next());
      byte[] cell = rs.getBytes(1);
      cell[33] ^= 1;
      stmt.execute("UPDATE marks SET v = X'" + hex(cell) + "'");
    }
    try (Connection conn = connect(true))
    {
      PreparedStatement insert = conn.prepareStatement("INSERT INTO forged (v) VALUES (?)");
      insert.setObject(1, "Eve", Types.VARCHAR);
      insert.executeUpdate();
      fail("a key with a wrong signature was used");
    }
    catch (SQLException expected)
    {
    }
    try (Connection conn = connect(true))
    {
      ResultSet rs = conn.createStatement().executeQuery("SELECT v FROM marks");
      assertTrue(rs.next());
      rs.getString(1);
      fail("an altered value was decrypted");
    }
    catch (SQLException expected)
    {
    }
  }

  @Test
  public void keyWithTwoValuesKeepsOrdinals() throws Exception
  {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(store))
    {
      ks.load(in, PASSWORD.toCharArray());
    }
    Certificate cert = ks.getCertificate("cmk");
    String value = wrapNewKey(cert, (PrivateKey) ks.getKey("cmk", PASSWORD.toCharArray()),
        "CurrentUser/My/" + hex(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded())));
    try (Connection conn = connect(false); Statement stmt = conn.createStatement())
    {
      // CEK7's first value is under a column master key this client does not hold, its second under CMK1
      stmt.execute("CREATE COLUMN MASTER KEY CMK7 WITH (KEY_STORE_PROVIDER_NAME = 'MSSQL_CERTIFICATE_STORE', KEY_PATH = 'CurrentUser/My/00')");
      stmt.execute("CREATE COLUMN ENCRYPTION KEY CEK7 WITH VALUES (COLUMN_MASTER_KEY = CMK7, ALGORITHM = 'RSA_OAEP', ENCRYPTED_VALUE = 0x"
          + value + "), (COLUMN_MASTER_KEY = CMK1, ALGORITHM = 'RSA_OAEP', ENCRYPTED_VALUE = 0x" + value + ")");
      stmt.execute("CREATE TABLE twins (a varchar(20) ENCRYPTED WITH (COLUMN_ENCRYPTION_KEY = CEK7, ENCRYPTION_TYPE = DETERMINISTIC, "
          + "ALGORITHM = 'AEAD_AES_256_CBC_HMAC_SHA256'), b varchar(20) ENCRYPTED WITH (COLUMN_ENCRYPTION_KEY = CEK1, "
          + "ENCRYPTION_TYPE = DETERMINISTIC, ALGORITHM = 'AEAD_AES_256_CBC_HMAC_SHA256'))");
    }
    useKeyStore(PASSWORD);
    try (Connection conn = connect(true))
    {
      PreparedStatement insert = conn.prepareStatement("INSERT INTO twins (a, b) VALUES (?, ?)");
      insert.setObject(1, "left", Types.VARCHAR);
      insert.setObject(2, "right", Types.VARCHAR);
      assertEquals(1, insert.executeUpdate());
      ResultSet rs = conn.createStatement().executeQuery("SELECT a, b FROM twins");
      assertTrue(rs.next());
      assertEquals("left", rs.getString(1));
      assertEquals("right", rs.getString(2));
    }
  }
}
