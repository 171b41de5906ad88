package VelreBex;

import java.util.Hashtable;

/**
 * A parsed script element: the name it was written under, its attributes and its position in the script.
 */
public class ElementData
{
  public final String name;
  public final Hashtable<String, String> attributes;
  public final int position;

  public ElementData(String name, Hashtable<String, String> attributes, int position)
  {
    this.name = name;
    this.attributes = attributes;
    this.position = position;
  }
}
