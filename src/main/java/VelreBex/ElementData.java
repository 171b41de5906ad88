package VelreBex;

import java.util.Hashtable;

/**
 * A parsed script element: the name it was written under, its attributes by name and its position in the script.
 */
public class ElementData
{
  public final String name;
  public final Hashtable<String, ElementAttribute> attributes;
  public final int position;

  public ElementData(String name, Hashtable<String, ElementAttribute> attributes, int position)
  {
    this.name = name;
    this.attributes = attributes;
    this.position = position;
  }
}
