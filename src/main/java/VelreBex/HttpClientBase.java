package VelreBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A small HTTP client on HttpURLConnection: set the URL, method (1 GET, 2 POST), body and
 * headers, perform() the request, then read the reply's body.
 */
public class HttpClientBase
{
  private final Object owner;
  private final Object context;
  private boolean embedded;
  private int timeout;
  private String url;
  private byte[] postData;
  private String contentType;
  private String accept;
  private int method = 1;
  private byte[] body = AuthBase.defaultBytes;
  private URL target;
  private volatile HttpURLConnection connection;

  public HttpClientBase(Object owner, Object context) {
    this.owner = owner;
    this.context = context;
  }

  /** Whether the client runs inside another component (which then owns its events). */
  public void setEmbedded(boolean embedded) { this.embedded = embedded; }

  /** In seconds; 0 waits without limit. */
  public void setTimeout(int timeout) { this.timeout = timeout; }

  public void setUrl(String url) { this.url = url; }

  public void setPostData(byte[] data, int offset, int length) {
    this.postData = new byte[length];
    System.arraycopy(data, offset, postData, 0, length);
  }

  public void setContentType(String contentType) { this.contentType = contentType; }

  public void setAccept(String accept) { this.accept = accept; }

  public void setRequestMethod(int method) { this.method = method; }

  public byte[] getBody() { return body; }

  public String getRemoteHost() { return target == null ? "" : target.getHost(); }

  public int getRemotePort() { return target == null ? 0 : target.getPort() < 0 ? target.getDefaultPort() : target.getPort(); }

  /** Sends the request and reads the reply's body; an error status is an NtlmException with its code. */
  public void perform(boolean keepAlive, boolean followRedirects) throws NtlmException {
    try {
      target = new URL(url);
      HttpURLConnection c = (HttpURLConnection) target.openConnection();
      connection = c;
      c.setConnectTimeout(timeout * 1000);
      c.setReadTimeout(timeout * 1000);
      c.setInstanceFollowRedirects(followRedirects);
      if (!keepAlive) c.setRequestProperty("Connection", "close");
      if (accept != null) c.setRequestProperty("Accept", accept);
      c.setRequestMethod(method == 2 ? "POST" : "GET");
      if (method == 2 && postData != null) {
        c.setDoOutput(true);
        if (contentType != null) c.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = c.getOutputStream()) { out.write(postData); }
      }
      int status = c.getResponseCode();
      InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
      ByteArrayOutputStream reply = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream stream = in) {
          byte[] buf = new byte[4096];
          for (int n; (n = stream.read(buf)) > 0; ) reply.write(buf, 0, n);
        }
      }
      body = reply.toByteArray();
      if (status >= 400) throw new NtlmException(status, "HTTP " + status + " " + c.getResponseMessage());
    } catch (IOException e) {
      throw new NtlmException(151, "HTTP request failed: " + e.getMessage());
    } finally {
      connection = null;
    }
  }

  /** Lets other threads run while waiting, as a blocking client has no queued events of its own. */
  public void doEvents() { Thread.yield(); }

  /** Breaks off the request under way. */
  public void interruptTransfer() {
    HttpURLConnection c = connection;
    if (c != null) c.disconnect();
  }

  public void resetState() {
    url = null;
    postData = null;
    contentType = null;
    accept = null;
    method = 1;
    body = AuthBase.defaultBytes;
    target = null;
  }
}
