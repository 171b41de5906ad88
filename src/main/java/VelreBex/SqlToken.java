package VelreBex;

/**
 * A token of SQL text: its type, its text (for strings the value, for quoted names the name without the
 * quotes) and where it stands in the text. (Token is the TDS reply token.)
 */
public class SqlToken
{
  public final TokenType type;
  public final String text;
  final int start;
  final int end;

  public SqlToken(TokenType type, String text, int start, int end)
  {
    this.type = type;
    this.text = text;
    this.start = start;
    this.end = end;
  }

  /**
   * Whether the token is the keyword, name or operator given, in any case; strings and quoted names never are.
   */
  public boolean is(String value)
  {
    return type != TokenType.String && type != TokenType.QuotedIdentifier && type != TokenType.End
        && text.equalsIgnoreCase(value);
  }

  /**
   * Whether the token is a JDBC parameter marker (?). @names are T-SQL variables or procedure parameter names.
   */
  public boolean isParameter()
  {
    return type == TokenType.Parameter && "?".equals(text);
  }

  // A name token: a plain or a quoted identifier.
  boolean isName()
  {
    return type == TokenType.Identifier || type == TokenType.QuotedIdentifier;
  }

  @Override
  public String toString()
  {
    return text;
  }
}
