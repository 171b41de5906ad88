package VelreBex;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends HTTP requests on java.net.HttpURLConnection.
 */
class HttpClient
{
    /**
     * Sends the connection's request by the method; the response text. A status of 300 or more throws a
     * RemoteException whose code is the status ("404") and whose message holds the response text.
     */
    String send(HttpConnection conn, String method) throws RemoteException
    {
        HttpRequest request = conn.request;
        try
        {
            HttpURLConnection http = (HttpURLConnection) new URL(request.url).openConnection();
            conn.connection = http;
            http.setRequestMethod(method);
            int timeout = StringUtil.toInt(request.settings.get("Timeout"), 30) * 1000;
            http.setConnectTimeout(timeout);
            http.setReadTimeout(timeout);
            for (Map.Entry<String, String> header : request.headers.entrySet())
            {
                http.setRequestProperty(header.getKey(), header.getValue());
            }
            if (!StringUtil.isNullOrEmpty(request.contentType))
            {
                http.setRequestProperty("Content-Type", request.contentType + (StringUtil.isNullOrEmpty(request.charset) ? "" : "; charset=" + request.charset));
            }
            if (!StringUtil.isNullOrEmpty(request.encoding))
            {
                http.setRequestProperty("Accept-Encoding", "none".equalsIgnoreCase(request.encoding) ? "identity" : request.encoding);
            }
            if (request.connection instanceof SqlConnection && ((SqlConnection) request.connection).getLogger() != null)
            {
                ((SqlConnection) request.connection).getLogger().log(3, "[HTTP]", method + " " + request.url.split("\\?")[0]);
            }
            if (conn.write)
            {
                http.setDoOutput(true);
                http.setFixedLengthStreamingMode(conn.bodyFile != null ? conn.bodyFile.length() : conn.body != null ? conn.body.length : 0);
                try (OutputStream out = http.getOutputStream())
                {
                    if (conn.bodyFile != null)
                    {
                        try (InputStream in = new FileInputStream(conn.bodyFile))
                        {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                        }
                    }
                    else if (conn.body != null)
                    {
                        out.write(conn.body);
                    }
                }
            }
            int status = http.getResponseCode();
            InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream();
            String text = "";
            if (in != null)
            {
                text = new String(StringUtil.readAll(in), StandardCharsets.UTF_8);
                in.close();
            }
            conn.responseRead = true;
            if (status >= 300)
            {
                throw new RemoteException(String.valueOf(status), "HTTP " + status + " " + http.getResponseMessage() + (text.length() > 0 ? ": " + text : ""));
            }
            return text;
        }
        catch (IOException e)
        {
            throw new RemoteException("HttpClient", e.getMessage(), e);
        }
    }
}
