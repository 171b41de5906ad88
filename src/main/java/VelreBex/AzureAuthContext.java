package VelreBex;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

/**
 * What the Azure authenticator asks of the connection it signs in for: the OAuth settings, the resource,
 * where tokens are kept and stored, the default client, and the certificate of OAuthJWTCert (a PFX file,
 * password OAuthJWTCertPassword, the entry whose subject matches OAuthJWTSubject, "*" for the first).
 */
public class AzureAuthContext
{
  static final String DATABASE_RESOURCE = "https://database.windows.net/";

  private final VariableScope scope;

  public AzureAuthContext(VariableScope scope)
  {
    this.scope = scope;
  }

  public SettingsStore getOAuthSettings(VariableScope variables) throws OperationException
  {
    return new AzureSynapseOAuthSettings().applyConnectionSettings(variables);
  }

  /** The SPN the server named, else the Azure SQL resource. */
  public String getResource()
  {
    return ExceptionFormatter.ifEmpty(connection().getProperty("_persist_spn"), DATABASE_RESOURCE);
  }

  public ConnectionContext getTokenHandler()
  {
    return connection();
  }

  public TokenStoreAdapter getTokenSource() throws OperationException
  {
    try
    {
      return TokenStoreAdapter.forConnection(connection());
    }
    catch (Exception e)
    {
      throw new OperationException("TokenStore", StringUtil.toMessage(e), e);
    }
  }

  public String getDefaultClientId()
  {
    return new AzureSynapseOAuthSettings().getApplicationId();
  }

  private ConnectionContext connection()
  {
    return (ConnectionContext) scope.getObject("connection");
  }

  /** The x5t of the certificate: its SHA-1, base64url. */
  public static String getCertThumbprint(ConnectionContext context) throws OperationException
  {
    try
    {
      X509Certificate certificate = (X509Certificate) loadEntry(context).getCertificate();
      return Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()));
    }
    catch (OperationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new OperationException("OAuthJWTCert", "Cannot read the certificate: " + StringUtil.toMessage(e), e);
    }
  }

  static PrivateKey getCertKey(ConnectionContext context) throws Exception
  {
    return loadEntry(context).getPrivateKey();
  }

  private static KeyStore.PrivateKeyEntry loadEntry(ConnectionContext context) throws Exception
  {
    String path = context.getProperty("OAuthJWTCert");
    if (StringUtil.isNullOrEmpty(path))
    {
      throw new OperationException("OAuthJWTCert", "OAuthJWTCert must name the PFX file of the client certificate.");
    }
    char[] password = ExceptionFormatter.ifEmpty(context.getProperty("OAuthJWTCertPassword"), "").toCharArray();
    String subject = ExceptionFormatter.ifEmpty(context.getProperty("OAuthJWTSubject"), "*");
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(path))
    {
      store.load(in, password);
    }
    for (String alias : Collections.list(store.aliases()))
    {
      if (!store.isKeyEntry(alias)) continue;
      X509Certificate certificate = (X509Certificate) store.getCertificate(alias);
      if (subject.equals("*") || certificate.getSubjectX500Principal().getName().toLowerCase().contains(subject.toLowerCase()))
      {
        return (KeyStore.PrivateKeyEntry) store.getEntry(alias, new KeyStore.PasswordProtection(password));
      }
    }
    throw new OperationException("OAuthJWTCert", "No certificate with a key matches the subject '" + subject + "' in " + path + ".");
  }
}
