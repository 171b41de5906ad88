package VelreBex;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The operation that asks the managed identity endpoint for an access token (AuthScheme=AzureMSI), as
 * Azure's identity libraries find it: IDENTITY_ENDPOINT (system property or environment variable, with
 * IDENTITY_HEADER), else the instance metadata service. Inputs: resource, and client_id for a
 * user-assigned identity. The token is kept on the connection as the OAuth* properties, or in the
 * program's token store; one that has not expired is used again.
 */
public class ManagedIdentityRequest implements MetadataProvider
{
  static final String IMDS_ENDPOINT = "http://169.254.169.254/metadata/identity/oauth2/token";

  public void initialize(VariableScope scope) throws OperationException
  {
    SettingsStore inputs = scope.getSettings();
    ConnectionContext connection = (ConnectionContext) scope.getObject("connection");
    String endpoint = setting("IDENTITY_ENDPOINT");
    String identityHeader = setting("IDENTITY_HEADER");
    String clientId = ExceptionFormatter.ifEmpty(inputs.get("client_id"), inputs.get("oauthclientid"));
    TokenStoreAdapter store = null;
    String key = TokenStoreAdapter.keyOf(connection);
    try
    {
      TokenStoreAdapter program = TokenStoreAdapter.forConnection(connection);
      if (program != null)
      {
        program.acquireLock(key);
        store = program;
        store.load(key, connection);
      }
      if (OAuthHandshake.hasValidToken(connection))
      {
        return;
      }
      StringBuilder url = new StringBuilder(StringUtil.isNullOrEmpty(endpoint) ? IMDS_ENDPOINT : endpoint);
      url.append(url.indexOf("?") < 0 ? '?' : '&').append("api-version=").append(StringUtil.isNullOrEmpty(endpoint) ? "2018-02-01" : "2019-08-01");
      url.append("&resource=").append(URLEncoder.encode(inputs.get("resource"), "UTF-8"));
      if (!StringUtil.isNullOrEmpty(clientId)) url.append("&client_id=").append(URLEncoder.encode(clientId, "UTF-8"));
      Map<String, String> headers = new HashMap<String, String>();
      headers.put("Metadata", "true");
      if (!StringUtil.isNullOrEmpty(identityHeader)) headers.put("X-IDENTITY-HEADER", identityHeader);
      OAuthHandshake.keepTokens(OAuthHandshake.request(url.toString(), headers, null), connection);
      if (store != null) store.save(key, connection);
    }
    catch (OperationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new OperationException("AzureMSI", "Failed to get a token from the managed identity endpoint: " + StringUtil.toMessage(e), e);
    }
    finally
    {
      releaseLock(store, key);
    }
  }

  private static void releaseLock(TokenStoreAdapter store, String key)
  {
    try
    {
      if (store != null) store.releaseLock(key);
    }
    catch (Exception e)
    {
      throw new OperationException("TokenStore", StringUtil.toMessage(e), e);
    }
  }

  private static String setting(String name)
  {
    return ExceptionFormatter.ifEmpty(System.getProperty(name), System.getenv(name));
  }
}
