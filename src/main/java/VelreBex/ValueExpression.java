package VelreBex;

/**
 * A value written in a template attribute: its text, with the element it was written in.
 */
public class ValueExpression extends Expression
{
  final String text;
  final TemplateElement element;

  public ValueExpression(String text, TemplateElement element)
  {
    this.text = text;
    this.element = element;
  }
}
