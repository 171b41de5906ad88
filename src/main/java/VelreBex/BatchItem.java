package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * One statement of a request: its SQL text, what kind of statement it is, and the statement as read from the
 * text (null for the kinds that go to the server as they are written).
 */
public class BatchItem
{
  private static final String[] CLAUSES = { "FROM", "INTO", "WHERE", "GROUP", "HAVING", "ORDER", "UNION", "EXCEPT",
      "INTERSECT", "OPTION", "FOR" };
  private static final String[] JOINS = { "JOIN", "INNER", "LEFT", "RIGHT", "FULL", "CROSS", "OUTER" };

  private final String sql;
  private final StatementKind kind;
  private final SelectStatement statement;

  public BatchItem(String sql, SelectStatement statement, StatementKind kind)
  {
    this.sql = sql;
    this.statement = statement;
    this.kind = kind;
  }

  /**
   * The statement of the text, read with the SQL Server dialect (SET, DECLARE, sp_executesql).
   */
  public static BatchItem fromText(String sql) throws Exception
  {
    return parse(sql, new SqlServerDialect());
  }

  public static BatchItem create(String sql) throws Exception
  {
    return fromText(sql);
  }

  public static BatchItem parse(String sql) throws Exception
  {
    return parse(sql, null);
  }

  /**
   * Reads the first statement of the text; the dialect is offered it first.
   */
  public static BatchItem parse(String sql, SqlDialect dialect) throws Exception
  {
    SqlTokenizer tokenizer = new SqlTokenizer(sql);
    while (tokenizer.peek().is(";") || tokenizer.peek().is("(")) tokenizer.next();
    SelectStatement statement = dialect == null ? null : dialect.parseStatement(tokenizer);
    if (statement == null) statement = read(sql, tokens(tokenizer), 0);
    return new BatchItem(sql, statement, statement == null ? StatementKind.UNPARSED : statement.getKind());
  }

  public String getSql() { return sql; }

  public String getCommandText() { return sql; }

  public StatementKind getKind() { return kind; }

  public StatementKind getOperationType() { return kind; }

  public StatementKind getType() { return kind; }

  public SelectStatement getStatement() { return statement; }

  // The statement when it names a table (or, for CALL and EXEC, a procedure).
  public SelectStatement getTable()
  {
    return statement != null && statement.getTable() != null ? statement : null;
  }

  public TableRef getProcedure()
  {
    return kind == StatementKind.CALL || kind == StatementKind.SP ? statement.getTable() : null;
  }

  public SelectStatement getInsert()
  {
    return kind == StatementKind.INSERT ? statement : null;
  }

  public ExprNode2 getSelect()
  {
    return statement instanceof ExprNode2 ? (ExprNode2) statement : null;
  }

  // Items of one statement text and kind go in one group.
  public BatchGroupKey getGroupKey()
  {
    return new BatchGroupKey(kind, sql);
  }

  // Reads the rest of the statement, up to a ';' outside brackets, and returns its text.
  static String readToEnd(SqlTokenizer tokenizer) throws Exception
  {
    List<SqlToken> tokens = tokens(tokenizer);
    return tokens.isEmpty() ? "" : tokenizer.getText(tokens.get(0).start, tokens.get(tokens.size() - 1).end);
  }

  private static List<SqlToken> tokens(SqlTokenizer tokenizer) throws Exception
  {
    List<SqlToken> tokens = new ArrayList<SqlToken>();
    int depth = 0;
    while (!tokenizer.isEnd())
    {
      SqlToken t = tokenizer.next();
      if (depth == 0 && t.is(";")) break;
      depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
      tokens.add(t);
    }
    return tokens;
  }

  private static String text(String sql, List<SqlToken> t, int from, int to)
  {
    return from >= to ? "" : sql.substring(t.get(from).start, t.get(to - 1).end);
  }

  private static boolean at(List<SqlToken> t, int i, String word)
  {
    return i < t.size() && t.get(i).is(word);
  }

  private static boolean isAny(SqlToken token, String[] words)
  {
    for (String w : words) if (token.is(w)) return true;
    return false;
  }

  // The index after the bracketed group that opens at i.
  private static int skipGroup(List<SqlToken> t, int i)
  {
    int depth = 0;
    do
    {
      depth += t.get(i).is("(") ? 1 : t.get(i).is(")") ? -1 : 0;
      i++;
    }
    while (i < t.size() && depth > 0);
    return i;
  }

  // Reads a dotted name of up to three kept parts (a server part is dropped) from i; ends[0] gets the index after it.
  private static ColumnRef name(List<SqlToken> t, int i, int[] ends)
  {
    List<String> parts = new ArrayList<String>();
    while (i < t.size())
    {
      if (t.get(i).is(".")) { parts.add(""); i++; continue; }
      if (!t.get(i).isName()) break;
      parts.add(t.get(i++).text);
      if (!at(t, i, ".")) break;
      i++;
    }
    ends[0] = i;
    int n = parts.size();
    if (n == 0) return null;
    String catalog = n >= 3 ? parts.get(n - 3) : null;
    String schema = n >= 2 ? parts.get(n - 2) : null;
    return new ColumnRef(empty(catalog), empty(schema), parts.get(n - 1));
  }

  private static String empty(String part)
  {
    return part == null || part.length() == 0 ? null : part;
  }

  // Splits tokens [from, to) on commas outside brackets.
  private static List<int[]> split(List<SqlToken> t, int from, int to)
  {
    List<int[]> items = new ArrayList<int[]>();
    int depth = 0;
    int start = from;
    for (int i = from; i < to; i++)
    {
      depth += t.get(i).is("(") ? 1 : t.get(i).is(")") ? -1 : 0;
      if (depth == 0 && t.get(i).is(","))
      {
        items.add(new int[] { start, i });
        start = i + 1;
      }
    }
    if (start < to) items.add(new int[] { start, to });
    return items;
  }

  // An expression of tokens [from, to): a lone literal or ? marker becomes a value, anything else its text.
  private static Expression expression(String sql, List<SqlToken> t, int from, int to, SelectStatement owner)
  {
    SqlToken first = t.get(from);
    if (to - from == 1)
    {
      if (first.isParameter())
      {
        int index = 0;
        for (int i = 0; i < from; i++) if (t.get(i).isParameter()) index++;
        BoundsWrapper marker = BoundsWrapper.marker(index);
        owner.parameters.add(marker);
        return marker;
      }
      if (first.type == TokenType.String) return new BoundsWrapper(DataType.STRING, first.text);
      if (first.type == TokenType.Number) return new BoundsWrapper(DataType.NUMBER, first.text);
      if (first.is("NULL")) return new BoundsWrapper(DataType.NULL, null);
    }
    if (to - from == 2 && first.is("-") && t.get(from + 1).type == TokenType.Number)
      return new BoundsWrapper(DataType.NUMBER, "-" + t.get(from + 1).text);
    return new Expression(text(sql, t, from, to));
  }

  private static SelectStatement read(String sql, List<SqlToken> t, int i)
  {
    if (i >= t.size()) return null;
    String text = text(sql, t, i, t.size());
    SqlToken first = t.get(i);
    int[] end = new int[1];
    if (first.is("SELECT")) return select(sql, t, i);
    if (first.is("WITH") || first.is("(")) return new SelectStatement(text, StatementKind.SELECT);
    if (first.is("{"))
    {
      // {[? =] call name[(args)]}
      int j = i + 1;
      if (at(t, j, "?") && at(t, j + 1, "=")) j += 2;
      if (!at(t, j, "CALL")) return null;
      return target(new SelectStatement(text, StatementKind.CALL), name(t, j + 1, end));
    }
    if (first.is("CALL")) return target(new SelectStatement(text, StatementKind.CALL), name(t, i + 1, end));
    if (first.is("EXEC") || first.is("EXECUTE"))
    {
      // EXEC [@status =] name ...; EXEC (string) runs text and is left as it is
      int j = i + 1;
      if (j < t.size() && t.get(j).type == TokenType.Parameter && at(t, j + 1, "=")) j += 2;
      ColumnRef procedure = name(t, j, end);
      return procedure == null ? null : target(new SelectStatement(text, StatementKind.SP), procedure);
    }
    StatementKind kind = first.is("INSERT") ? StatementKind.INSERT : first.is("UPDATE") ? StatementKind.UPDATE
        : first.is("DELETE") ? StatementKind.DELETE : first.is("MERGE") ? StatementKind.MERGE
        : first.is("UPSERT") ? StatementKind.UPSERT : null;
    if (kind == null) return null;
    int j = i + 1;
    if (at(t, j, "TOP")) j = at(t, j + 1, "(") ? skipGroup(t, j + 1) : j + 2;
    if (at(t, j, "PERCENT")) j++;
    if (at(t, j, "INTO") || (kind == StatementKind.DELETE && at(t, j, "FROM"))) j++;
    SelectStatement statement = target(new SelectStatement(text, kind), name(t, j, end));
    if (kind == StatementKind.INSERT) insert(sql, t, end[0], statement);
    return statement;
  }

  private static SelectStatement target(SelectStatement statement, ColumnRef table)
  {
    if (table != null) statement.table = new TableRef(table);
    return statement;
  }

  // After INSERT's table: [(columns)] [OUTPUT ...] then VALUES (...), a query, EXEC, or DEFAULT VALUES.
  private static void insert(String sql, List<SqlToken> t, int i, SelectStatement statement)
  {
    List<String> columns = new ArrayList<String>();
    if (at(t, i, "("))
    {
      int close = skipGroup(t, i);
      for (int[] item : split(t, i + 1, close - 1)) columns.add(t.get(item[1] - 1).text);
      i = close;
    }
    while (i < t.size() && !t.get(i).is("VALUES") && !t.get(i).is("SELECT") && !t.get(i).is("WITH")
        && !t.get(i).is("(") && !t.get(i).is("EXEC") && !t.get(i).is("EXECUTE") && !t.get(i).is("DEFAULT")) i++;
    if (i >= t.size() || t.get(i).is("DEFAULT")) return;
    if (!t.get(i).is("VALUES"))
    {
      statement.sourceQuery = t.get(i).is("SELECT") ? select(sql, t, i)
          : new SelectStatement(text(sql, t, i, t.size()), t.get(i).is("EXEC") || t.get(i).is("EXECUTE")
              ? StatementKind.SP : StatementKind.SELECT);
      return;
    }
    if (!at(t, i + 1, "(")) return;
    List<int[]> values = split(t, i + 2, skipGroup(t, i + 1) - 1);
    for (int k = 0; k < values.size() && k < columns.size(); k++)
    {
      int[] v = values.get(k);
      ExprList<Expression> args = new ExprList<Expression>();
      args.add(expression(sql, t, v[0], v[1], statement));
      statement.assignments.add(new FunctionCall(columns.get(k), null, args, null, text(sql, t, v[0], v[1])));
    }
  }

  // SELECT [ALL|DISTINCT] [TOP n|(n) [PERCENT] [WITH TIES]] list [INTO t] [FROM item [joins]] [clauses].
  private static ExprNode2 select(String sql, List<SqlToken> t, int i)
  {
    String text = text(sql, t, i, t.size());
    int n = t.size();
    List<Integer> starts = new ArrayList<Integer>();
    int depth = 0;
    boolean compound = false;
    for (int j = i + 1; j < n; j++)
    {
      depth += t.get(j).is("(") ? 1 : t.get(j).is(")") ? -1 : 0;
      if (depth == 0 && isAny(t.get(j), CLAUSES))
      {
        starts.add(j);
        compound |= t.get(j).is("UNION") || t.get(j).is("EXCEPT") || t.get(j).is("INTERSECT");
      }
    }
    starts.add(n);
    UnaryNode spec = compound ? null : new UnaryNode(text);
    ExprNode2 query = compound ? new ExprNode2(text) : spec;
    int j = i + 1;
    if (at(t, j, "DISTINCT") || at(t, j, "ALL")) query.distinct = t.get(j++).is("DISTINCT");
    if (at(t, j, "TOP"))
    {
      int k = at(t, j + 1, "(") ? skipGroup(t, j + 1) : j + 2;
      if (at(t, k, "PERCENT")) k++;
      if (at(t, k, "WITH") && at(t, k + 1, "TIES")) k += 2;
      query.limit = new Expression(text(sql, t, j + 1, k));
      j = k;
    }
    for (int[] item : split(t, j, starts.get(0))) query.columns.add(expression(sql, t, item[0], item[1], query));
    for (int c = 0; c + 1 < starts.size(); c++)
    {
      int from = starts.get(c) + 1;
      int to = starts.get(c + 1);
      SqlToken clause = t.get(from - 1);
      if (at(t, from, "BY")) from++;
      if (clause.is("UNION") || clause.is("EXCEPT") || clause.is("INTERSECT")) break;
      if (clause.is("INTO")) query.into = new Expression(text(sql, t, from, to));
      else if (clause.is("FROM")) from(sql, t, from, to, query);
      else if (clause.is("WHERE")) spec.where = new Expression(text(sql, t, from, to));
      else if (clause.is("HAVING")) query.having = new Expression(text(sql, t, from, to));
      else if (clause.is("GROUP") || clause.is("ORDER"))
        for (int[] item : split(t, from, to))
          (clause.is("GROUP") ? query.groupBy : query.orderBy).add(expression(sql, t, item[0], item[1], query));
    }
    return query;
  }

  // FROM name [(args)] | (query) [[AS] alias] [{, | JOIN ...} ...]
  private static void from(String sql, List<SqlToken> t, int i, int to, ExprNode2 query)
  {
    int[] end = new int[1];
    ColumnRef ref = name(t, i, end);
    int j = end[0];
    if (ref != null && at(t, j, "("))
    {
      int close = skipGroup(t, j);
      ExprList<Expression> args = new ExprList<Expression>();
      for (int[] item : split(t, j + 1, close - 1)) args.add(expression(sql, t, item[0], item[1], query));
      query.from = new TableRef(new FunctionCall(ref.getName(), ref.getSchema(), args, null, text(sql, t, i, close)));
      j = close;
    }
    else if (ref != null) query.from = query.table = new TableRef(ref);
    else if (at(t, j, "(")) { query.from = new TableRef(text(sql, t, j, skipGroup(t, j))); j = skipGroup(t, j); }
    for (int start = -1; j <= to; j++)
    {
      boolean boundary = j == to || t.get(j).is(",") || (isAny(t.get(j), JOINS) && !isAny(t.get(j - 1), JOINS));
      if (boundary && start >= 0) query.joins.add(new Expression(text(sql, t, start, j)));
      if (j < to && boundary) start = t.get(j).is(",") ? j + 1 : j;
      if (j < to && t.get(j).is("(")) j = skipGroup(t, j) - 1;
    }
  }
}
