package VelreBex;

/**
 * Names of connection properties that the OAuth settings read.
 */
final class ConnectionKeys
{
  static final String AZURE_TENANT = "AzureTenant";

  private ConnectionKeys()
  {
  }
}
