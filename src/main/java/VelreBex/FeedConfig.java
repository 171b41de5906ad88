package VelreBex;

/**
 * How a feed is called: the HTTP method (GET when none; POST and PUT send the request body).
 */
public class FeedConfig
{
  public String method;

  public FeedConfig(String method)
  {
    this.method = method;
  }
}
