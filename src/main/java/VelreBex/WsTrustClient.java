package VelreBex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.NodeList;

/**
 * WS-Trust 1.3 for the SAML_1 grant: finds the user's federation service (the sign-in service's user
 * realm), sends it the user's name and password (RST, usernamemixed) and returns the SAML assertion
 * that it issues, as XML text.
 */
final class WsTrustClient
{
  private WsTrustClient()
  {
  }

  static String requestAssertion(SettingsStore settings, SettingsStore credentials, ConnectionContext context) throws OperationException
  {
    try
    {
      String user = credentials.get("user");
      URI authority = new URI(ExceptionFormatter.ifEmpty(context.getProperty("OAuthAuthorizationUrl"), OAuthHandshake.DEFAULT_AUTHORITY));
      Map<String, Object> realm = OAuthHandshake.request(authority.getScheme() + "://" + authority.getRawAuthority()
          + "/common/userrealm/" + URLEncoder.encode(user, "UTF-8") + "?api-version=1.0", null, null);
      Object endpoint = realm.get("federation_active_auth_url");
      if (endpoint == null)
      {
        throw new OperationException("WSTrustAuth", "The user '" + user + "' has no federation service.");
      }
      String envelope = "<s:Envelope xmlns:s='http://www.w3.org/2003/05/soap-envelope' xmlns:a='http://www.w3.org/2005/08/addressing'"
          + " xmlns:u='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-utility-1.0.xsd'><s:Header>"
          + "<a:Action s:mustUnderstand='1'>http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue</a:Action>"
          + "<a:MessageID>urn:uuid:" + UUID.randomUUID() + "</a:MessageID>"
          + "<a:To s:mustUnderstand='1'>" + xml(endpoint.toString()) + "</a:To>"
          + "<o:Security s:mustUnderstand='1' xmlns:o='http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd'>"
          + "<o:UsernameToken><o:Username>" + xml(user) + "</o:Username><o:Password>" + xml(credentials.get("password"))
          + "</o:Password></o:UsernameToken></o:Security></s:Header><s:Body>"
          + "<trust:RequestSecurityToken xmlns:trust='http://docs.oasis-open.org/ws-sx/ws-trust/200512'>"
          + "<wsp:AppliesTo xmlns:wsp='http://schemas.xmlsoap.org/ws/2004/09/policy'><a:EndpointReference>"
          + "<a:Address>urn:federation:MicrosoftOnline</a:Address></a:EndpointReference></wsp:AppliesTo>"
          + "<trust:KeyType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Bearer</trust:KeyType>"
          + "<trust:RequestType>http://docs.oasis-open.org/ws-sx/ws-trust/200512/Issue</trust:RequestType>"
          + "</trust:RequestSecurityToken></s:Body></s:Envelope>";
      HttpURLConnection http = (HttpURLConnection) new URL(endpoint.toString()).openConnection();
      http.setRequestMethod("POST");
      http.setDoOutput(true);
      http.setRequestProperty("Content-Type", "application/soap+xml; charset=utf-8");
      try (OutputStream out = http.getOutputStream())
      {
        out.write(envelope.getBytes(StandardCharsets.UTF_8));
      }
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      try (InputStream in = http.getResponseCode() >= 400 ? http.getErrorStream() : http.getInputStream())
      {
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) > 0; ) reply.write(buffer, 0, n);
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      NodeList assertions = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply.toByteArray()))
          .getElementsByTagNameNS("*", "Assertion");
      if (assertions.getLength() == 0)
      {
        return null;
      }
      StringWriter text = new StringWriter();
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(assertions.item(0)), new StreamResult(text));
      return text.toString();
    }
    catch (OperationException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new OperationException("WSTrustAuth", "Failed to get ws-trust assertion: " + StringUtil.toMessage(e), e);
    }
  }

  private static String xml(String text)
  {
    return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
  }
}
