package VelreBex;

/**
 * Reads T-SQL text as tokens: names, [bracketed] and "quoted" names, 'strings' ('' escapes) and N'strings',
 * numbers and 0x binary, ? markers, @variables and @@system variables, operators; spaces, -- and block
 * comments are skipped. The pending text runs from the mark to the end of the last token read.
 */
public class SqlTokenizer
{
  private static final String[] OPERATORS = { "<=", ">=", "<>", "!=", "!<", "!>", "||", "::", "+=", "-=", "*=",
      "/=", "%=", "&=", "^=", "|=" };

  private final String sql;
  private int pos;
  private int mark;

  public SqlTokenizer(String sql)
  {
    this.sql = sql == null ? "" : sql;
  }

  public SqlToken peek() throws Exception
  {
    return peek(1)[0];
  }

  /**
   * The next count tokens, without reading them; past the end the tokens are End tokens.
   */
  public SqlToken[] peek(int count) throws Exception
  {
    int saved = pos;
    SqlToken[] tokens = new SqlToken[count];
    for (int i = 0; i < count; i++) tokens[i] = next();
    pos = saved;
    return tokens;
  }

  public SqlToken next() throws Exception
  {
    skipSpace();
    int n = sql.length();
    int start = pos;
    if (pos >= n) return new SqlToken(TokenType.End, "", n, n);
    char c = sql.charAt(pos);
    if ((c == 'N' || c == 'n') && pos + 1 < n && sql.charAt(pos + 1) == '\'')
    {
      pos++;
      return new SqlToken(TokenType.String, quoted('\''), start, pos);
    }
    if (c == '\'') return new SqlToken(TokenType.String, quoted('\''), start, pos);
    if (c == '"') return new SqlToken(TokenType.QuotedIdentifier, quoted('"'), start, pos);
    if (c == '[') return new SqlToken(TokenType.QuotedIdentifier, quoted(']'), start, pos);
    if (c == '?')
    {
      pos++;
      return new SqlToken(TokenType.Parameter, "?", start, pos);
    }
    if (c == '@')
    {
      pos++;
      if (pos < n && sql.charAt(pos) == '@') pos++;
      while (pos < n && isNamePart(sql.charAt(pos))) pos++;
      return new SqlToken(TokenType.Parameter, sql.substring(start, pos), start, pos);
    }
    if (Character.isDigit(c) || (c == '.' && pos + 1 < n && Character.isDigit(sql.charAt(pos + 1))))
    {
      readNumber();
      return new SqlToken(TokenType.Number, sql.substring(start, pos), start, pos);
    }
    if (Character.isLetter(c) || c == '_' || c == '#')
    {
      while (pos < n && isNamePart(sql.charAt(pos))) pos++;
      String word = sql.substring(start, pos);
      boolean bool = word.equalsIgnoreCase("TRUE") || word.equalsIgnoreCase("FALSE");
      return new SqlToken(bool ? TokenType.Bool : TokenType.Identifier, word, start, pos);
    }
    for (String op : OPERATORS)
    {
      if (sql.startsWith(op, pos))
      {
        pos += op.length();
        return new SqlToken(TokenType.Operator, op, start, pos);
      }
    }
    pos++;
    return new SqlToken(TokenType.Operator, String.valueOf(c), start, pos);
  }

  public boolean isEnd()
  {
    skipSpace();
    return pos >= sql.length();
  }

  public int position()
  {
    return pos;
  }

  public int getPosition()
  {
    return pos;
  }

  public void reset(int position)
  {
    this.pos = position;
  }

  // The pending text starts after the white space that follows the position (comments are kept).
  public void markPosition()
  {
    this.mark = pos;
    while (mark < sql.length() && Character.isWhitespace(sql.charAt(mark))) mark++;
  }

  // The text between two offsets, as tokens' start and end give them.
  String getText(int start, int end)
  {
    return sql.substring(start, end);
  }

  public String getPendingText()
  {
    return sql.substring(Math.min(mark, pos), pos);
  }

  private static boolean isNamePart(char c)
  {
    return Character.isLetterOrDigit(c) || c == '_' || c == '#' || c == '$' || c == '@';
  }

  // Reads digits, a fraction and an exponent, or 0x and hex digits.
  private void readNumber()
  {
    int n = sql.length();
    if (sql.charAt(pos) == '0' && pos + 1 < n && (sql.charAt(pos + 1) == 'x' || sql.charAt(pos + 1) == 'X'))
    {
      pos += 2;
      while (pos < n && Character.digit(sql.charAt(pos), 16) >= 0) pos++;
      return;
    }
    while (pos < n && Character.isDigit(sql.charAt(pos))) pos++;
    if (pos < n && sql.charAt(pos) == '.')
    {
      pos++;
      while (pos < n && Character.isDigit(sql.charAt(pos))) pos++;
    }
    if (pos < n && (sql.charAt(pos) == 'e' || sql.charAt(pos) == 'E'))
    {
      int p = pos + 1;
      if (p < n && (sql.charAt(p) == '+' || sql.charAt(p) == '-')) p++;
      if (p < n && Character.isDigit(sql.charAt(p)))
      {
        pos = p;
        while (pos < n && Character.isDigit(sql.charAt(pos))) pos++;
      }
    }
  }

  // Reads a quoted string or name from its opening character; a doubled closing character stands for itself.
  private String quoted(char close)
  {
    StringBuilder value = new StringBuilder();
    int n = sql.length();
    pos++;
    while (pos < n)
    {
      char c = sql.charAt(pos++);
      if (c == close)
      {
        if (pos < n && sql.charAt(pos) == close) pos++;
        else return value.toString();
      }
      value.append(c);
    }
    return value.toString();
  }

  // Skips white space and comments; /* */ comments nest as in T-SQL.
  private void skipSpace()
  {
    int n = sql.length();
    while (pos < n)
    {
      char c = sql.charAt(pos);
      if (Character.isWhitespace(c)) pos++;
      else if (sql.startsWith("--", pos))
      {
        int end = sql.indexOf('\n', pos);
        pos = end < 0 ? n : end + 1;
      }
      else if (sql.startsWith("/*", pos))
      {
        int depth = 0;
        while (pos < n)
        {
          if (sql.startsWith("/*", pos)) { depth++; pos += 2; }
          else if (sql.startsWith("*/", pos)) { depth--; pos += 2; if (depth == 0) break; }
          else pos++;
        }
      }
      else break;
    }
  }
}
