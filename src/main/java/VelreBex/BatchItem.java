package VelreBex;

import java.sql.SQLSyntaxErrorException;
import java.util.ArrayList;
import java.util.List;

/**
 * One statement of a request: its SQL text, what kind of statement it is, and the statement as read from the
 * text (null for the kinds that go to the server as they are written).
 */
public class BatchItem
{
  private final String sql;
  private final StatementKind kind;
  private SelectStatement statement;
  private SQLSyntaxErrorException error;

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
   * Reads the statement of the text into its tree (SqlReader); the dialect is offered it first. A text of
   * several statements, or of a kind the reader keeps as text, is kept as its text. When the text does not read,
   * the item keeps the error (raised when the statement is to be written from its tree) and the kind its first
   * word names.
   */
  public static BatchItem parse(String sql, SqlDialect dialect) throws Exception
  {
    SqlTokenizer tokenizer = new SqlTokenizer(sql);
    SqlReader reader = new SqlReader(sql, tokenizer, dialect);
    SelectStatement statement;
    try
    {
      statement = reader.statement();
      boolean separated = false;
      while (tokenizer.peek().is(";")) { tokenizer.next(); separated = true; }
      if (statement != null && !tokenizer.isEnd())
      {
        if (!separated && !reader.atStatement()) throw reader.error("the end of the statement expected");
        SelectStatement whole = new SelectStatement(sql, statement.getKind());
        whole.table = statement.getTable();
        whole.parameters.addAll(statement.getParameters());
        statement = whole;
      }
    }
    catch (Exception e)
    {
      SQLSyntaxErrorException error = e instanceof SQLSyntaxErrorException ? (SQLSyntaxErrorException) e
          : reader.error(String.valueOf(e.getMessage()));
      SqlToken first = new SqlTokenizer(sql).peek();
      StatementKind kind = StatementKind.UNPARSED;
      for (StatementKind k : StatementKind.values()) if (first.is(k.name()) && k.ordinal() <= StatementKind.UPSERT.ordinal()) kind = k;
      BatchItem item = new BatchItem(sql, null, first.is("WITH") ? StatementKind.SELECT : kind);
      item.error = error;
      return item;
    }
    return new BatchItem(sql, statement, statement == null ? StatementKind.UNPARSED : statement.getKind());
  }

  /**
   * Runs the rewrites the T-SQL writer needs and those the options name: a select alias used in HAVING becomes
   * the aggregate it names (HavingClauseRewriter); PredictTrue writes boolean values in condition slots as
   * comparisons (RewriteVisitor); OuterJoin=type folds a comma FROM list into joins (OuterJoinRewriter);
   * GroupByAlias and OrderByAlias name aliased select items by their alias (GroupOrderByRewriter); and where the
   * provider supports grouping only as aggregates, the query becomes a partial aggregate (AggregateRewriter).
   */
  public void applyOptions(QueryOptions options, Object unused) throws Exception
  {
    if (getSelect() != null) new HavingClauseRewriter(this, true).visit(this);
    ExprNode2 q = getQuery();
    if (q != null && q.getLimit() > 0 && q.getOffset() > 0)
    {
      // paging numbers the rows in a window, where ORDER BY cannot name a select alias: the aliased item goes there
      for (int i = 0; i < q.orderBy.size(); i++)
      {
        OrderItem o = q.orderBy.get(i);
        Expression e = o.getExpression() instanceof FunctionCall ? ExprResolver.resolve((FunctionCall) o.getExpression(), q.columns) : null;
        if (e != null && e != o.getExpression())
        {
          FunctionCall item = (FunctionCall) ((FunctionCall) e).clone();
          item.setAlias(null);
          q.orderBy.set(i, new OrderItem(item, o.getDirection(), o.getNulls(), o.getPosition()));
        }
      }
    }
    List<Exception> errors = new ArrayList<Exception>();
    if (options != null && options.isSet(PredictionMode.PredictTrue)) new RewriteVisitor(null, errors).apply(statement);
    if (options != null && statement instanceof ExprNode2)
    {
      Object joins = options.values.get("OuterJoin");
      if (joins != null) new OuterJoinRewriter(null, errors, JoinType.valueOf(joins.toString().toUpperCase())).rewrite(statement, null);
      if (options.isSet("GroupByAlias")) new GroupOrderByRewriter(null, errors, ClauseType.GROUPBY).rewrite(statement, null);
      if (options.isSet("OrderByAlias")) new GroupOrderByRewriter(null, errors, ClauseType.ORDERBY).rewrite(statement, null);
    }
    if (!errors.isEmpty()) throw errors.get(0);
    // partial aggregates, where the provider supports grouping only so (CustomizedCapabilities Grouping=AGGREGATE)
    QueryRewriter context = new QueryRewriter(null, errors);
    context.rewrite(statement, null);
    ExprNode2 rewritten = new AggregateRewriter(context).rewrite(context, new RewriteContext(null));
    if (rewritten != null) statement = rewritten;
  }

  // The error of a text that does not read, else null.
  public SQLSyntaxErrorException getError() { return error; }

  public boolean isEmpty() { return sql == null || sql.trim().length() == 0; }

  public String getText() { return sql; }

  // The query spec a dialect pages (a set operation is paged by the writer).
  public ExprNode2 getQuery() { return statement instanceof UnaryNode ? (UnaryNode) statement : null; }

  public ChangeStatement getUpdate() { return change(StatementKind.UPDATE); }

  public ChangeStatement getDelete() { return change(StatementKind.DELETE); }

  public ChangeStatement getUpsert() { return change(StatementKind.UPSERT); }

  public MergeStatement getMerge() { return statement instanceof MergeStatement ? (MergeStatement) statement : null; }

  private ChangeStatement change(StatementKind k)
  {
    return kind == k && statement instanceof ChangeStatement ? (ChangeStatement) statement : null;
  }

  public String getSql() { return sql; }

  public String getCommandText() { return sql; }

  public StatementKind getKind() { return kind; }

  public StatementKind getOperationType() { return kind; }

  public StatementKind getType() { return kind; }

  public StatementKind getStatementType() { return kind; }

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

  public ChangeStatement getInsert() { return change(StatementKind.INSERT); }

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
    int depth = 0, start = -1, end = -1;
    while (!tokenizer.isEnd())
    {
      SqlToken t = tokenizer.peek();
      if (depth == 0 && t.is(";")) break;
      tokenizer.next();
      depth += t.is("(") ? 1 : t.is(")") ? -1 : 0;
      if (start < 0) start = t.start;
      end = t.end;
    }
    return start < 0 ? "" : tokenizer.getText(start, end);
  }
}
