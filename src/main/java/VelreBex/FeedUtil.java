package VelreBex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Helpers of feed requests.
 */
final class FeedUtil
{
  private FeedUtil() {}

  /** The request body as a form: name=value pairs, URL-encoded, joined by '&'. */
  static String serialize(RequestBody body) throws UnsupportedEncodingException
  {
    StringBuilder sb = new StringBuilder();
    for (String name : body.names(""))
    {
      if (sb.length() > 0) sb.append('&');
      sb.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(body.get(name), "UTF-8"));
    }
    return sb.toString();
  }

  /** The key a feed's configuration is kept under: its URL without query or fragment, in lower case. */
  static String toKey(String url)
  {
    int end = url.length();
    int q = url.indexOf('?');
    if (q >= 0) end = q;
    int h = url.indexOf('#');
    if (h >= 0 && h < end) end = h;
    return url.substring(0, end).trim().toLowerCase(Locale.ROOT);
  }
}
