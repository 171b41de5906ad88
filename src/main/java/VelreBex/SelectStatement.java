package VelreBex;

/**
 * A statement read from SQL text, the base of every kind: its text, its kind, the table it names (the target
 * of a change, the procedure of a call, the first table of a FROM), an INSERT's source query and column = value
 * pairs, its WHERE condition and its ? markers. This class itself is a statement the reader keeps as text (a
 * call, SET, DECLARE): it is written back as its text, with the bound parameters in it; the subclasses are
 * read into their parts and written back from them.
 */
public class SelectStatement
{
  private final String text;
  private String boundText;
  private final StatementKind kind;
  TableRef table;
  SelectStatement sourceQuery;
  final ExprList<FunctionCall> assignments = new ExprList<FunctionCall>();
  final ExprList<BoundsWrapper> parameters = new ExprList<BoundsWrapper>();
  Condition where;

  public SelectStatement(String text, StatementKind kind)
  {
    this.text = text;
    this.kind = kind;
  }

  public StatementKind getKind() { return kind; }

  public TableRef getTable() { return table; }

  public TableRef getTargetTable() { return table; }

  // An INSERT's or UPDATE's column = value pairs (of an INSERT's first row).
  public ExprList<FunctionCall> getColumnList() { return assignments; }

  public ColumnRef getReference() { return table == null ? null : table.getReference(); }

  public SelectStatement getSourceQuery() { return sourceQuery; }

  public ExprList<FunctionCall> getAssignments() { return assignments; }

  public Condition getWhere() { return where; }

  public Condition getCriteria() { return where; }

  // The columns an INSERT or UPDATE sets (ColumnReference pairs), or a query's select list.
  public ExprList<FunctionCall> getColumns() { return assignments; }

  public void setWhere(SearchCondition where) { this.where = (Condition) where; }

  // Hands the visitor the statement, which runs its pass over the queries nested in it.
  public void accept(NestedRewriteVisitor visitor) throws Exception { visitor.visit(new BatchItem(getText(), this, kind)); }

  public String getTableName() { return getTable() == null ? null : getTable().getName(); }

  ExprList<BoundsWrapper> getParameters() { return parameters; }

  // The text as written, with its ? markers.
  String getText() { return text; }

  // The text with the parameters of the last binding in it; each binding starts again from the written text.
  void setBoundText(String boundText) { this.boundText = boundText; }

  @Override
  public String toString()
  {
    return boundText != null ? boundText : text;
  }
}
