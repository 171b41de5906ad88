package VelreBex;

/**
 * A SELECT query: one query spec (UnaryNode) or a set operation of two (WrappedNode). Both have ORDER BY, a row
 * limit (TOP n, LIMIT n or FETCH NEXT n), an offset, the CTEs of a WITH before them and a trailing OPTION or FOR
 * clause as written; a query spec also has its select list, INTO, FROM list, WHERE, GROUP BY and HAVING.
 */
public class ExprNode2 extends SelectStatement implements JoinStatement, GroupedStatement, HavingStatement
{
  boolean distinct;
  Expression limit;
  Expression offset;
  boolean percent;
  boolean withTies;
  TableRef into;
  Condition having;
  String groupByModifier;
  String tail;
  String alias;
  ExprList<FunctionCall> columns = new ExprList<FunctionCall>();
  ExprList<TableRef> tables = new ExprList<TableRef>();
  ExprList<Expression> groupBy = new ExprList<Expression>();
  ExprList<OrderItem> orderBy = new ExprList<OrderItem>();
  final ExprList<TableRef> with = new ExprList<TableRef>();

  public ExprNode2(String text)
  {
    super(text, StatementKind.SELECT);
  }

  // The FROM list as one item: its only item, or the items together.
  public TableRef getFrom()
  {
    if (tables.size() <= 1) return tables.isEmpty() ? null : tables.get(0);
    TableRef all = new TableRef((String) null);
    all.items = tables;
    return all;
  }

  public void setFrom(TableRef from)
  {
    tables = new ExprList<TableRef>();
    if (from != null) tables.add(from);
  }

  @Override
  public TableRef getTable()
  {
    TableRef t = tables.isEmpty() ? null : tables.get(0);
    while (t != null && (t.isJoin() || t.getNested() != null)) t = t.isJoin() ? t.getLeft() : t.getNested();
    return t;
  }

  public TableRef getInto() { return into; }

  public boolean isDistinct() { return distinct; }

  public ExprList<FunctionCall> getColumns() { return columns; }

  public ExprList<FunctionCall> getSelectItems() { return columns; }

  public ExprList<FunctionCall> getProjection() { return columns; }

  public void setColumns(ExprList<FunctionCall> columns) { this.columns = columns; }

  public void setSelectItems(ExprList<FunctionCall> columns) { this.columns = columns; }

  public boolean isSelectAll()
  {
    return columns.size() == 1 && columns.get(0) instanceof ColumnExpr && ((ColumnExpr) columns.get(0)).isStar()
        && columns.get(0).getQualifier() == null;
  }

  // The joins of the FROM list, and its items after the first.
  public ExprList<TableRef> getJoins()
  {
    ExprList<TableRef> joins = new ExprList<TableRef>();
    for (int i = 0; i < tables.size(); i++) if (i > 0 || tables.get(i).isJoin()) joins.add(tables.get(i));
    return joins;
  }

  public TableRef getJoin() { return getJoins().isEmpty() ? null : getJoins().get(0); }

  public ExprList<Expression> getGroupBy() { return groupBy; }

  public boolean hasGroupByModifier() { return groupByModifier != null; }

  public void setGroupBy(ExprList<Expression> groupBy, boolean modifier)
  {
    this.groupBy = groupBy;
    if (!modifier) groupByModifier = null;
  }

  public ExprList<OrderItem> getOrderBy() { return orderBy; }

  public void setOrderBy(ExprList<OrderItem> orderBy) { this.orderBy = orderBy; }

  public Condition getHaving() { return having; }

  public void setHaving(SearchCondition having) { this.having = (Condition) having; }

  // The alias a derived query has in the query around it (null at the top).
  public String getAlias() { return alias; }

  public Condition getCriteria() { return where; }

  public void setCriteria(Condition criteria) { this.where = criteria; }

  // The row limit as a number, or -1 when there is none (or it is not a number yet).
  public int getLimit() { return intOf(limit); }

  public int getOffset() { return intOf(offset); }

  public Expression getLimitExpression() { return limit; }

  public void setLimit(Expression limit) { this.limit = limit; }

  public void setOffset(Expression offset) { this.offset = offset; }

  public void addParameter(BoundsWrapper parameter) { parameters.add(parameter); }

  private static int intOf(Expression e)
  {
    Object v = e == null ? null : e.getValue().getValue();
    try { return v == null ? -1 : (int) Double.parseDouble(v.toString()); }
    catch (NumberFormatException ex) { return -1; }
  }

  /** Sets the WHERE condition; null drops it. */
  public void setCriteria(Expression criteria) { this.where = (Condition) criteria; }
}
