package VelreBex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Files at http and https URLs: read with GET, written with PUT, measured and found with HEAD; a URL lists no folder.
 */
class HttpFileService implements ExtendedFileService
{
  private static HttpURLConnection open(String url, String method) throws IOException
  {
    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
    c.setRequestMethod(method);
    return c;
  }

  public InputStream openRead(String filepath, String content, boolean ignored) throws IOException
  {
    return open(filepath, "GET").getInputStream();
  }

  public OutputStream openWrite(String filepath, String content, boolean append) throws IOException
  {
    final HttpURLConnection c = open(filepath, append ? "POST" : "PUT");
    c.setDoOutput(true);
    return new java.io.FilterOutputStream(c.getOutputStream())
    {
      @Override
      public void close() throws IOException
      {
        super.close();
        if (c.getResponseCode() >= 400) throw new IOException("Writing " + c.getURL() + " failed: HTTP " + c.getResponseCode());
      }
    };
  }

  public String readText(String file) throws IOException
  {
    InputStream in = openRead(file, null, false);
    try
    {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
      return out.toString("UTF-8");
    }
    finally
    {
      in.close();
    }
  }

  public long getLength(String file) throws IOException
  {
    HttpURLConnection c = open(file, "HEAD");
    try { return c.getContentLengthLong(); } finally { c.disconnect(); }
  }

  public FileEntry[] list(String filepath, String pattern, String searchflags) throws RemoteException
  {
    throw new RemoteException("file_service", "Listing is not supported for the URL " + filepath + ".");
  }

  public boolean exists(String filepath, String name) throws IOException
  {
    HttpURLConnection c = open(name == null ? filepath : combine(filepath, name), "HEAD");
    try { return c.getResponseCode() < 400; } finally { c.disconnect(); }
  }

  public String combine(String filepath, String name)
  {
    return URI.create(filepath.endsWith("/") ? filepath : filepath + "/").resolve(name).toString();
  }

  public String getParent(String filepath)
  {
    URI uri = URI.create(filepath);
    return uri.resolve(uri.getPath().endsWith("/") ? ".." : ".").toString();
  }
}
