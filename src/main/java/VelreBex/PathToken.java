package VelreBex;

/**
 * A cursor over the tokens of a JSON path ({@link PathIterator}): the current token, and a step to the next one.
 */
class PathToken extends PathIterator
{
  private String text;

  /** The current token; null before the first step or after the last. */
  public String getText()
  {
    return text;
  }

  /** Steps to the next token; false when there is none. */
  public boolean moveNext()
  {
    text = next();
    return text != null;
  }
}
