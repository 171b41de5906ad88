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

  private int location;
  private final java.util.ArrayList<ParseElement> elements = new java.util.ArrayList<ParseElement>();

  /** Records the script position being run. */
  public void setLocation(int location)
  {
    this.location = location;
  }

  public int getLocation()
  {
    return location;
  }

  /** Pushes the element being run. */
  public void addElement(ParseElement element)
  {
    elements.add(element);
  }

  /** Pops the element once it has run. */
  public void removeElement(ParseElement element)
  {
    elements.remove(elements.lastIndexOf(element));
  }
}
