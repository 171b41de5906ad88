package VelreBex;

import java.sql.DriverPropertyInfo;
import java.util.Properties;

/**
 * The connection properties the driver offers, as {@link java.sql.Driver#getPropertyInfo} lists them.
 */
public class DriverSettings
{
  private static final String[][] properties = {
    { "Server", "The name or address of the server.", "true" },
    { "Port", "The port of the server.", "false" },
    { "Database", "The database to use after the login.", "false" },
    { "User", "The user of the login.", "false" },
    { "Password", "The password of the login.", "false" },
    { "AuthScheme", "The authentication scheme.", "false" },
    { "Encrypt", "Whether the whole session is encrypted with TLS.", "false" },
    { "UseSSL", "Whether the whole session is encrypted with TLS.", "false" },
    { "SSLServerCert", "The certificate the server must present.", "false" },
    { "Timeout", "The timeout in seconds.", "false" },
    { "QueryPassthrough", "Whether the SQL goes to the server as it is.", "false" },
    { "Logfile", "The file the driver logs to.", "false" },
    { "Verbosity", "How much the driver logs.", "false" },
    { "UserDefinedViews", "The JSON file of the local views (created on the first CREATE LOCAL VIEW).", "false" },
    { "UserDefinedViewsStore", "The class of the program's IUserDefinedViewsStore, whose views the statements may name.", "false" }
  };

  public DriverPropertyInfo[] getPropertyInfo(Properties info)
  {
    DriverPropertyInfo[] result = new DriverPropertyInfo[properties.length];
    for (int i = 0; i < properties.length; i++)
    {
      result[i] = new DriverPropertyInfo(properties[i][0], info == null ? null : info.getProperty(properties[i][0]));
      result[i].description = properties[i][1];
      result[i].required = Boolean.parseBoolean(properties[i][2]);
    }
    return result;
  }
}
