package VelreBex;

import java.util.Hashtable;

/**
 * A parsed template element, as the template tags name {@link ElementData}.
 */
public class TemplateElement extends ElementData
{
  public TemplateElement(String name, Hashtable<String, ElementAttribute> attributes, int position)
  {
    super(name, attributes, position);
  }
}
