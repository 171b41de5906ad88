package VelreBex;

/**
 * One statement of a request: its SQL text and what kind of statement it is.
 */
public class BatchItem
{
  private final String sql;
  private final StatementKind kind;

  public BatchItem(String sql, Object statement, StatementKind kind)
  {
    this.sql = sql;
    this.kind = kind;
  }

  /**
   * The statement of the text, its kind told by its first keyword.
   */
  public static BatchItem fromText(String sql)
  {
    return new BatchItem(sql, null, kindOf(sql));
  }

  public String getSql()
  {
    return sql;
  }

  public StatementKind getKind()
  {
    return kind;
  }

  private static StatementKind kindOf(String sql)
  {
    int i = 0;
    int n = sql.length();
    while (i < n)
    {
      char c = sql.charAt(i);
      if (Character.isWhitespace(c) || c == '(' || c == ';') i++;
      else if (sql.startsWith("--", i)) { int end = sql.indexOf('\n', i); i = end < 0 ? n : end + 1; }
      else if (sql.startsWith("/*", i)) { int end = sql.indexOf("*/", i + 2); i = end < 0 ? n : end + 2; }
      else break;
    }
    if (i < n && sql.charAt(i) == '{') return StatementKind.CALL;
    int start = i;
    while (i < n && Character.isLetter(sql.charAt(i))) i++;
    String word = sql.substring(start, i).toUpperCase();
    if (word.equals("SELECT") || word.equals("WITH")) return StatementKind.SELECT;
    if (word.equals("INSERT")) return StatementKind.INSERT;
    if (word.equals("UPDATE")) return StatementKind.UPDATE;
    if (word.equals("DELETE")) return StatementKind.DELETE;
    if (word.equals("MERGE")) return StatementKind.MERGE;
    if (word.equals("UPSERT")) return StatementKind.UPSERT;
    if (word.equals("CALL")) return StatementKind.CALL;
    if (word.equals("EXEC") || word.equals("EXECUTE")) return StatementKind.SP;
    return StatementKind.UNPARSED;
  }
}
