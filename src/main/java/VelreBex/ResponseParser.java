package VelreBex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a feed's response line by line into the request's response; an &lt;rsb:error code="..."&gt;message&lt;/rsb:error&gt;
 * element gives the feed's error.
 */
class ResponseParser
{
  private static final Pattern ERROR = Pattern.compile("<rsb:error(\\s[^>]*)?>(.*?)</rsb:error>");
  private static final Pattern CODE = Pattern.compile("\\scode\\s*=\\s*\"([^\"]*)\"");

  private final FeedRequest request;
  private String errorCode;
  private String errorMessage;

  ResponseParser(FeedRequest request)
  {
    this.request = request;
  }

  void parseLine(String line) throws FeedException
  {
    request.response.append(line).append('\n');
    Matcher m = ERROR.matcher(line);
    if (m.find() && errorCode == null)
    {
      Matcher code = CODE.matcher(m.group(1) == null ? "" : m.group(1));
      if (!code.find()) throw new FeedException("The feed's error element has no code: " + line);
      errorCode = code.group(1);
      errorMessage = m.group(2);
    }
  }

  String getErrorCode()
  {
    return errorCode;
  }

  String getErrorMessage()
  {
    return errorMessage;
  }
}
