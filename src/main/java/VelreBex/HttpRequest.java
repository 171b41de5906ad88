package VelreBex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP request of a session: its URL, headers, content type, the charset of a text body (empty: none named),
 * the response encoding it accepts ("none": identity), the session's settings (Timeout) and the connection whose
 * trace it goes to.
 */
class HttpRequest
{
    final SettingsStore settings;
    final Object connection;
    final Map<String, String> headers = new LinkedHashMap<String, String>();
    String url;
    String contentType;
    String charset = "UTF-8";
    String encoding;

    HttpRequest(SettingsStore settings, Object connection)
    {
        this.settings = settings;
        this.connection = connection;
    }

    void setUrl(String url) { this.url = url; }

    void setContentType(String contentType) { this.contentType = contentType; }

    void setCharset(String charset) { this.charset = charset; }

    void setEncoding(String encoding) { this.encoding = encoding; }

    void addHeader(String name, String value) { this.headers.put(name, value); }
}
