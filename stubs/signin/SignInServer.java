// Stand-in for the Azure AD sign-in service, used for tests only: a plain HTTP server on 127.0.0.1
// (com.sun.net.httpserver) with a v2.0 token endpoint and a managed identity endpoint. Not a rebuilt Azure AD.
package signin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jose4j.json.JsonUtil;
import org.jose4j.jwa.AlgorithmConstraints;
import org.jose4j.jws.AlgorithmIdentifiers;
import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The sign-in stand-in. {@code POST /{tenant}/oauth2/v2.0/token} takes the grants password,
 * client_credentials (client_secret, or an RS256 client_assertion checked against the certificate
 * registered for the client) and refresh_token; {@code GET /msi/token?resource=...} (header
 * {@code Metadata: true}) answers as a managed identity endpoint. It issues random tokens and
 * remembers each with its user, scope and expiry, so that the TDS stand-in can check the tokens it gets.
 *
 * <p>In-process: {@code SignInServer.start()}, {@link #getUrl()}, {@link #close()}.
 */
public final class SignInServer implements AutoCloseable {
    /** A token it issued: for whom, for what scope, until when (ms). */
    static final class Issued {
        final String user;
        final String scope;
        final long expires;

        Issued(String user, String scope, long expires) {
            this.user = user;
            this.scope = scope;
            this.expires = expires;
        }
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final Map<String, String> secrets = new ConcurrentHashMap<String, String>();
    private final Map<String, X509Certificate> certificates = new ConcurrentHashMap<String, X509Certificate>();
    private final Map<String, Issued> accessTokens = new ConcurrentHashMap<String, Issued>();
    private final Map<String, Issued> refreshTokens = new ConcurrentHashMap<String, Issued>();
    private volatile int lifetimeSeconds = 3600;

    private SignInServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SignInServer start() throws IOException {
        return new SignInServer();
    }

    /** The sign-in service's address, such as the TDS stand-in names as STS URL. */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The managed identity endpoint (IDENTITY_ENDPOINT). */
    public String getManagedIdentityEndpoint() {
        return getUrl() + "/msi/token";
    }

    public void addUser(String user, String password) {
        passwords.put(user.toLowerCase(), password);
    }

    public void addClient(String clientId, String secret) {
        secrets.put(clientId, secret);
    }

    public void addClientCertificate(String clientId, X509Certificate certificate) {
        certificates.put(clientId, certificate);
    }

    /** How long the tokens it issues from now on last. */
    public void setTokenLifetime(int seconds) {
        lifetimeSeconds = seconds;
    }

    /** Issues an access token, as the token endpoint would, for a test to hand to the driver. */
    public String issueToken(String user, String scope) {
        return (String) issue(user, scope, false).get("access_token");
    }

    /** The user a token was issued to, when it is unexpired and its scope is for the audience; else null. */
    public String userOf(String token, String audience) {
        Issued issued = token == null ? null : accessTokens.get(token);
        if (issued == null || issued.expires < System.currentTimeMillis() || !issued.scope.startsWith(audience)) {
            return null;
        }
        return issued.user;
    }

    @Override
    public void close() {
        http.stop(0);
    }

    /**
     * Makes a PFX (PKCS#12) with a new RSA key and self-signed certificate with the JDK's keytool,
     * for a test's client certificate; returns the certificate.
     */
    public static X509Certificate createPfx(File pfx, String password) throws Exception {
        String keytool = new File(new File(System.getProperty("java.home"), "bin"), "keytool").getPath();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "client", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=test-client", "-storetype", "PKCS12", "-keystore", pfx.getPath(),
                "-storepass", password, "-keypass", password).redirectErrorStream(true).start();
        byte[] log = readAll(p.getInputStream());
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(log, StandardCharsets.UTF_8));
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(pfx)) {
            ks.load(in, password.toCharArray());
        }
        return (X509Certificate) ks.getCertificate("client");
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if (path.equals("/msi/token") && exchange.getRequestMethod().equals("GET")) {
                Map<String, String> query = form(uri.getRawQuery());
                if (!"true".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Metadata"))) {
                    reply(exchange, 400, error("invalid_request", "Required metadata header not specified"));
                } else if (query.get("resource") == null) {
                    reply(exchange, 400, error("invalid_request", "Required query variable 'resource' is missing"));
                } else {
                    String identity = query.containsKey("client_id") ? query.get("client_id") : "system-assigned";
                    Map<String, Object> token = issue("msi:" + identity, query.get("resource"), false);
                    token.put("expires_in", String.valueOf(token.get("expires_in"))); // IMDS sends numbers as strings
                    token.put("resource", query.get("resource"));
                    reply(exchange, 200, token);
                }
            } else if (path.matches("/[^/]+/oauth2/v2\\.0/token") && exchange.getRequestMethod().equals("POST")) {
                Map<String, String> form = form(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                Object answer = token(form);
                if (answer instanceof String) { // "error:description"
                    String[] failure = ((String) answer).split(":", 2);
                    reply(exchange, failure[0].equals("invalid_client") ? 401 : 400, error(failure[0], failure[1]));
                } else {
                    reply(exchange, 200, answer);
                }
            } else {
                reply(exchange, 404, error("not_found", "No endpoint " + path));
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, error("server_error", e.toString()));
        } finally {
            exchange.close();
        }
    }

    /** The token reply of a grant, or "error:description". */
    private Object token(Map<String, String> form) {
        String grant = String.valueOf(form.get("grant_type"));
        String clientId = form.get("client_id");
        String scope = String.valueOf(form.get("scope"));
        boolean offline = scope.contains("offline_access");
        if (grant.equals("password")) {
            String user = String.valueOf(form.get("username")).toLowerCase();
            if (clientId == null || !String.valueOf(form.get("password")).equals(passwords.get(user))) {
                return "invalid_grant:AADSTS50126: Error validating credentials due to invalid username or password.";
            }
            return issue(user, scope, offline);
        }
        if (grant.equals("client_credentials")) {
            String failure = checkClient(clientId, form);
            return failure != null ? failure : issue("app:" + clientId, scope, false);
        }
        if (grant.equals("refresh_token")) {
            Issued issued = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
            if (issued == null) {
                return "invalid_grant:AADSTS9002313: Invalid request. The refresh token is malformed or not valid.";
            }
            return issue(issued.user, form.containsKey("scope") ? scope : issued.scope, true);
        }
        return "unsupported_grant_type:AADSTS70003: The app requested an unsupported grant type '" + grant + "'.";
    }

    /** Checks a client's secret or signed assertion; null when it holds, else "error:description". */
    private String checkClient(String clientId, Map<String, String> form) {
        String assertion = form.get("client_assertion");
        if (assertion == null) {
            String secret = clientId == null ? null : secrets.get(clientId);
            return secret != null && secret.equals(form.get("client_secret")) ? null
                    : "invalid_client:AADSTS7000215: Invalid client secret provided.";
        }
        X509Certificate certificate = clientId == null ? null : certificates.get(clientId);
        if (certificate == null) {
            return "invalid_client:AADSTS700027: No certificate is registered for client '" + clientId + "'.";
        }
        try {
            JsonWebSignature jws = new JsonWebSignature();
            jws.setAlgorithmConstraints(new AlgorithmConstraints(AlgorithmConstraints.ConstraintType.PERMIT,
                    AlgorithmIdentifiers.RSA_USING_SHA256));
            jws.setCompactSerialization(assertion);
            jws.setKey(certificate.getPublicKey());
            String x5t = Base64.getUrlEncoder().withoutPadding().encodeToString(
                    MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded()));
            JwtClaims claims = JwtClaims.parse(jws.getPayload());
            if (!jws.verifySignature() || !x5t.equals(jws.getHeader("x5t"))
                    || !clientId.equals(claims.getIssuer()) || !clientId.equals(claims.getSubject())
                    || claims.getExpirationTime() == null
                    || claims.getExpirationTime().getValueInMillis() < System.currentTimeMillis()) {
                return "invalid_client:AADSTS700027: Client assertion failed signature validation.";
            }
            return null;
        } catch (Exception e) {
            return "invalid_client:AADSTS700027: Client assertion is not valid: " + e.getMessage();
        }
    }

    private Map<String, Object> issue(String user, String scope, boolean withRefreshToken) {
        String kept = scope.replace("offline_access", "").trim();
        long expires = System.currentTimeMillis() + lifetimeSeconds * 1000L;
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        String token = randomToken();
        accessTokens.put(token, new Issued(user, kept, expires));
        reply.put("token_type", "Bearer");
        reply.put("scope", kept);
        reply.put("expires_in", lifetimeSeconds);
        reply.put("access_token", token);
        if (withRefreshToken) {
            String refresh = randomToken();
            refreshTokens.put(refresh, new Issued(user, kept, Long.MAX_VALUE));
            reply.put("refresh_token", refresh);
        }
        return reply;
    }

    private String randomToken() {
        byte[] b = new byte[32];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static Map<String, Object> error(String error, String description) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("error", error);
        body.put("error_description", description);
        return body;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    private static void reply(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] json = JsonUtil.toJson((Map<String, ?>) body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
