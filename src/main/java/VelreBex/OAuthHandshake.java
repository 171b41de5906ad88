package VelreBex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jose4j.json.JsonUtil;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

/**
 * The OAuth token request of the Azure schemes: a form POST to the v2.0 token endpoint of the sign-in
 * service the server named (OAuthAuthorizationUrl, tenant AzureTenant, default "organizations"), the
 * JSON reply kept as the connection's OAuthAccessToken, OAuthRefreshToken, OAuthExpiresIn and
 * OAuthTokenTimestamp. A kept token that has not expired is used again; an expired one is refreshed
 * with its refresh token. With a token store the tokens are read from and written to it, under its lock.
 */
public class OAuthHandshake
{
  public static final String TENANT = ConnectionKeys.AZURE_TENANT;
  static final String DEFAULT_AUTHORITY = "https://login.microsoftonline.com/";
  /** A token this close to its expiry (ms) counts as expired. */
  private static final long EXPIRY_MARGIN = 60000;

  private final String resource;
  private final SettingsStore settings;
  /** Where the tokens are kept; the scope's connection when not set. */
  ConnectionContext tokenHandler;
  /** The program's token store; the connection's when not set. */
  TokenStoreAdapter tokenSource;
  /** Whether the provider's own callback serves an interactive sign-in (which this client does not run). */
  boolean useAppCallback;

  public OAuthHandshake(String resource, SettingsStore settings)
  {
    this.resource = resource;
    this.settings = settings;
  }

  public void execute(VariableScope scope, SettingsStore oauthSettings) throws OperationException
  {
    ConnectionContext connection = tokenHandler != null ? tokenHandler : (ConnectionContext) scope.getObject("connection");
    try
    {
      TokenStoreAdapter store = tokenSource != null ? tokenSource : TokenStoreAdapter.forConnection(connection);
      String key = store == null ? null : TokenStoreAdapter.keyOf(connection);
      if (store != null) store.acquireLock(key);
      try
      {
        if (store != null) store.load(key, connection);
        if (hasValidToken(connection)) return;
        String tokenUrl = tokenUrl(connection, oauthSettings);
        Map<String, Object> reply = null;
        String refreshToken = connection.getProperty("OAuthRefreshToken");
        if (!StringUtil.isNullOrEmpty(refreshToken))
        {
          Map<String, String> form = new LinkedHashMap<String, String>();
          form.put("grant_type", "refresh_token");
          form.put("refresh_token", refreshToken);
          putIfSet(form, "client_id", oauthSettings.get("oauthclientid"));
          putIfSet(form, "client_secret", oauthSettings.get("oauthclientsecret"));
          putIfSet(form, "scope", oauthSettings.get("scope"));
          try
          {
            reply = request(tokenUrl, null, form);
          }
          catch (OperationException e)
          {
            reply = null; // the refresh token is no longer good: ask anew
          }
        }
        if (reply == null) reply = request(tokenUrl, null, grantForm(connection, oauthSettings));
        keepTokens(reply, connection);
        if (store != null) store.save(key, connection);
      }
      finally
      {
        if (store != null) store.releaseLock(key);
      }
    }
    catch (OperationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new OperationException("OAuth", StringUtil.toMessage(e), e);
    }
  }

  /** The form of the grant the settings call for, with their param:* values and the signed client assertion. */
  private Map<String, String> grantForm(ConnectionContext connection, SettingsStore s) throws Exception
  {
    Map<String, String> form = new LinkedHashMap<String, String>();
    String grant = ExceptionFormatter.ifEmpty(s.get("GrantType"), connection.getProperty("OAuthGrantType"));
    if (StringUtil.equalsIgnoreCase(grant, "password"))
    {
      form.put("grant_type", "password");
      putIfSet(form, "username", s.get("user"));
      putIfSet(form, "password", s.get("password"));
    }
    else if (StringUtil.equalsIgnoreCase(grant, "CLIENT"))
    {
      form.put("grant_type", "client_credentials");
      putIfSet(form, "client_secret", s.get("oauthclientsecret"));
    }
    else if (StringUtil.equalsIgnoreCase(grant, "SAML_1"))
    {
      form.put("grant_type", "urn:ietf:params:oauth:grant-type:saml1_1-bearer");
      putIfSet(form, "assertion", s.get("verifier"));
    }
    else if (!StringUtil.isNullOrEmpty(s.get("OAuthVerifier")))
    {
      form.put("grant_type", "authorization_code");
      form.put("code", s.get("OAuthVerifier"));
      putIfSet(form, "redirect_uri", s.get("CallbackUrl"));
      putIfSet(form, "client_secret", s.get("oauthclientsecret"));
    }
    else
    {
      throw new OperationException("OAuth", "No token: set OAuthAccessToken, or OAuthVerifier with the code of an interactive sign-in.");
    }
    putIfSet(form, "client_id", s.get("oauthclientid"));
    if (!StringUtil.isNullOrEmpty(s.get("scope"))) form.put("scope", s.get("scope"));
    else putIfSet(form, "resource", resource);
    for (String name : s.names("param:"))
    {
      form.put(name.substring("param:".length()), s.get(name));
    }
    if (!StringUtil.isNullOrEmpty(s.get("jwt_signature_algorithm")))
    {
      form.put(ExceptionFormatter.ifEmpty(s.get("jwt_assertion_name"), "client_assertion"), signJwt(connection, s));
    }
    return form;
  }

  /** The client assertion: the jwt_* settings' claims and header, signed with the certificate's key. */
  private static String signJwt(ConnectionContext connection, SettingsStore s) throws Exception
  {
    JwtClaims claims = new JwtClaims();
    claims.setIssuer(s.get("jwt_issuer"));
    claims.setAudience(s.get("jwt_audience"));
    claims.setExpirationTimeMinutesInTheFuture(10);
    for (int i = 0; s.getAt("jwt_extraClaimParams", i) != null; i++)
    {
      String value = s.getAt("jwt_extraClaimParamsValue", i);
      claims.setClaim(s.getAt("jwt_extraClaimParams", i), StringUtil.isNumeric(value, false) ? (Object) Long.valueOf(value) : value);
    }
    JsonWebSignature jws = new JsonWebSignature();
    jws.setPayload(claims.toJson());
    jws.setAlgorithmHeaderValue(s.get("jwt_signature_algorithm"));
    if (!StringUtil.isNullOrEmpty(s.get("jwt_extraHeaderParams")))
    {
      jws.setHeader(s.get("jwt_extraHeaderParams"), s.get("jwt_extraHeaderParamsValue"));
    }
    jws.setKey(AzureAuthContext.getCertKey(connection));
    return jws.getCompactSerialization();
  }

  /** The v2.0 token endpoint under the sign-in service's address. */
  private static String tokenUrl(ConnectionContext connection, SettingsStore s) throws Exception
  {
    URI authority = new URI(ExceptionFormatter.ifEmpty(connection.getProperty("OAuthAuthorizationUrl"), DEFAULT_AUTHORITY));
    String tenant = ExceptionFormatter.ifEmpty(s.get(TENANT), "organizations");
    return authority.getScheme() + "://" + authority.getRawAuthority() + "/" + URLEncoder.encode(tenant, "UTF-8") + "/oauth2/v2.0/token";
  }

  /** Whether the connection keeps an access token that has not expired (one with no expiry counts as good). */
  static boolean hasValidToken(ConnectionContext connection)
  {
    if (StringUtil.isNullOrEmpty(connection.getProperty("OAuthAccessToken"))) return false;
    String expiresIn = connection.getProperty("OAuthExpiresIn");
    String timestamp = connection.getProperty("OAuthTokenTimestamp");
    if (StringUtil.isNullOrEmpty(expiresIn) || StringUtil.isNullOrEmpty(timestamp)) return true;
    long expires = Long.parseLong(timestamp) + 1000L * Long.parseLong(expiresIn);
    return expires - EXPIRY_MARGIN > System.currentTimeMillis();
  }

  /** Keeps the tokens of a JSON token reply as the connection's OAuth* properties. */
  static void keepTokens(Map<String, Object> reply, ConnectionContext connection)
  {
    Object token = reply.get("access_token");
    if (token == null) throw new OperationException("OAuth", "The token reply has no access_token.");
    connection.setProperty("OAuthAccessToken", token.toString());
    Object refresh = reply.get("refresh_token");
    if (refresh != null) connection.setProperty("OAuthRefreshToken", refresh.toString());
    Object expiresIn = reply.get("expires_in");
    connection.setProperty("OAuthExpiresIn", expiresIn == null ? null : expiresIn.toString());
    connection.setProperty("OAuthTokenTimestamp", String.valueOf(System.currentTimeMillis()));
  }

  /**
   * Sends a request (a form POST when there is a form, else a GET) and reads the JSON reply; an error
   * reply fails with the service's error and description.
   */
  static Map<String, Object> request(String url, Map<String, String> headers, Map<String, String> form) throws Exception
  {
    HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
    http.setRequestProperty("Accept", "application/json");
    if (headers != null)
    {
      for (Map.Entry<String, String> header : headers.entrySet()) http.setRequestProperty(header.getKey(), header.getValue());
    }
    if (form != null)
    {
      StringBuilder body = new StringBuilder();
      for (Map.Entry<String, String> field : form.entrySet())
      {
        if (body.length() > 0) body.append('&');
        body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
      }
      http.setRequestMethod("POST");
      http.setDoOutput(true);
      http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
      try (OutputStream out = http.getOutputStream())
      {
        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
      }
    }
    int status = http.getResponseCode();
    InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
    ByteArrayOutputStream data = new ByteArrayOutputStream();
    if (in != null)
    {
      try (InputStream stream = in)
      {
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0; ) data.write(buffer, 0, n);
      }
    }
    String text = new String(data.toByteArray(), StandardCharsets.UTF_8);
    Map<String, Object> reply = text.trim().startsWith("{") ? JsonUtil.parseJson(text) : new LinkedHashMap<String, Object>();
    if (status >= 400 || reply.containsKey("error"))
    {
      Object error = reply.get("error");
      Object description = reply.get("error_description");
      throw new OperationException(error == null ? String.valueOf(status) : error.toString(),
          "The sign-in service refused the token request (HTTP " + status + "): " + (error == null ? text : error + ": " + description));
    }
    return reply;
  }

  private static void putIfSet(Map<String, String> form, String name, String value)
  {
    if (!StringUtil.isNullOrEmpty(value)) form.put(name, value);
  }
}
