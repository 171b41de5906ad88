package VelreBex;

/**
 * An error in a template element, as the template tags name {@link ElementException}.
 */
public class TemplateException extends ElementException
{
  public TemplateException(String name, String message, ElementData element)
  {
    super(name, message, element);
  }
}
