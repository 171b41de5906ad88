package VelreBex;

/**
 * The names one script element may be written under (plain and with its prefixes).
 */
public class ElementTag
{
  private final String[] names;

  public ElementTag(String... names)
  {
    this.names = names;
  }

  /** The tag's name the element was written under, else the tag's first name. */
  public String resolve(ElementData data)
  {
    for (String name : names)
    {
      if (name.equalsIgnoreCase(data.name)) return name;
    }
    return names[0];
  }
}
