package VelreBex;

/**
 * A value written in a template attribute (its text, with the element it was written in), or in a statement
 * (BoundsWrapper: a literal or a parameter marker).
 */
public class ValueExpression extends Expression
{
  final String text;
  final TemplateElement element;

  // A value of a statement (BoundsWrapper).
  protected ValueExpression()
  {
    this(null, null);
  }

  // The name of the parameter the value is, or null when it is not one.
  public String getParameterName() { return null; }

  public ValueExpression(String text, TemplateElement element)
  {
    this.text = text;
    this.element = element;
  }
}
