package VelreBex;

/**
 * An error in a script element, with the element and its position.
 */
public class ElementException extends OperationException
{
  public final ElementData element;

  public ElementException(String name, String message, ElementData element)
  {
    super(name, message + (element == null ? "" : " (position " + element.position + ")"));
    this.element = element;
  }
}
