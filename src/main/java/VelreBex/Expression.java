package VelreBex;

/**
 * An expression of a statement, kept as its source text; literals, calls and variables are subclasses.
 */
public class Expression
{
  private final String text;

  public Expression(String text)
  {
    this.text = text;
  }

  // The value of a constant expression; other expressions have none.
  public Bounds getValue()
  {
    return Bounds.empty();
  }

  @Override
  public String toString()
  {
    return text;
  }
}
