package cdata.jdbc.azuresynapse;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import tdsserver.TdsServer;

/**
 * The base of the tests against the server stand-in: one stand-in (login sa/secret, databases synapse and other) per class.
 */
public abstract class StandInTest
{
  static TdsServer server;

  @BeforeClass
  public static void startStandIn() throws Exception
  {
    server = TdsServer.start(0, "sa", "secret", "synapse", "other");
  }

  @AfterClass
  public static void stopStandIn() throws Exception
  {
    server.close();
  }

  /** The stand-in's URL for the database synapse, then the settings given. */
  static String url(String settings)
  {
    return "jdbc:azuresynapse:Server=127.0.0.1;Port=" + server.getPort() + ";Database=synapse;" + settings;
  }

  /** A connection as sa with the password secret, then the settings given (each after a ';'). */
  static Connection connect(String more) throws SQLException
  {
    return DriverManager.getConnection(url("User=sa;Password=secret" + more));
  }

  static Connection connect() throws SQLException
  {
    return connect("");
  }

  /** Asserts that connecting to the URL is refused with a message holding error; why is the failure if not. */
  static void assertRefused(String url, String why, String error)
  {
    try
    {
      DriverManager.getConnection(url).close();
      fail(why);
    }
    catch (SQLException e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains(error));
    }
  }
}
