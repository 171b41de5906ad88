package VelreBex;

/**
 * The settings of a token request, taken from the connection (its object "connection" in the scope):
 * the client, the user, the grant its AuthScheme calls for; a provider adds its own.
 */
public abstract class OAuthSettingsBase
{
  private static final String[] COPIED = { "OAuthClientId", "OAuthClientSecret", "User", "Password", "CallbackUrl",
      "OAuthVerifier", ConnectionKeys.AZURE_TENANT };

  public SettingsStore applyConnectionSettings(VariableScope varScope) throws OperationException
  {
    ConnectionContext connection = (ConnectionContext) varScope.getVariable("connection");
    SettingsStore settings = new SettingsStore();
    for (String name : COPIED)
    {
      String value = connection.getProperty(name);
      if (!StringUtil.isNullOrEmpty(value)) settings.set(name, value);
    }
    String scheme = connection.getProperty("AuthScheme");
    if (StringUtil.equalsIgnoreCase("AzurePassword", scheme))
    {
      settings.set("GrantType", "password");
    }
    else if (StringUtil.equalsIgnoreCase("AzureServicePrincipal", scheme) || StringUtil.equalsIgnoreCase("AzureServicePrincipalCert", scheme))
    {
      settings.set("GrantType", "CLIENT");
    }
    return settings;
  }

  public abstract String getEncodedSettingA();

  public abstract String getEncodedSettingB();

  /** The provider's own client id, used when the connection names none. */
  public abstract String getApplicationId();
}
