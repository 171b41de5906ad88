package VelreBex;

/**
 * An attribute of a parsed script or template element: its name and the value written for it.
 */
class ElementAttribute extends NameValuePair
{
  public ElementAttribute(String name, String value)
  {
    super(name, value);
  }
}
