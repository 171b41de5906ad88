package VelreBex;

import java.util.Hashtable;

/**
 * A feed-based operation: the feeds' configurations by {@link FeedUtil#toKey} of their URL, the body it sends and the
 * response text the loaded feeds give.
 */
public class FeedRequest
{
  public Hashtable<String, FeedConfig> configs = new Hashtable<String, FeedConfig>();
  public final StringBuilder response = new StringBuilder();
  private final RequestBody requestBody = new RequestBody();

  public RequestBody getRequestBody()
  {
    return requestBody;
  }
}
