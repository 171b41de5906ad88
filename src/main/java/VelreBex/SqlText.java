package VelreBex;

/**
 * SQL text to be read by a parser.
 */
public class SqlText
{
  private final String text;

  public SqlText(String text)
  {
    this.text = text;
  }

  @Override
  public String toString()
  {
    return text;
  }
}
