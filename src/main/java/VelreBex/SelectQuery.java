package VelreBex;

/**
 * The SELECT of a REPLICATE, the query it reads its rows with, as the status tables take it: its table,
 * its select list, and a copy of it.
 */
class SelectQuery implements Cloneable
{
  private ExprNode2 query;

  SelectQuery(ExprNode2 query)
  {
    this.query = query;
  }

  ExprNode2 getQuery()
  {
    return query;
  }

  TableRef getTable()
  {
    return query.getTable();
  }

  /** Puts the items given in place of the select list. */
  void setColumns(ExprList<Expression2> columns)
  {
    ExprList<FunctionCall> items = new ExprList<FunctionCall>();
    items.addAll(columns);
    query.setColumns(items);
  }

  void setSelectList(ExprList<Expression2> columns)
  {
    setColumns(columns);
  }

  void setParameters(ExprList<Expression2> columns)
  {
    setColumns(columns);
  }

  /** A copy to change: the query read again from its T-SQL text. */
  @Override
  public Object clone()
  {
    try
    {
      SelectQuery copy = (SelectQuery) super.clone();
      copy.query = BatchItem.parse(SettingsHolder.getInstance().renderStatement(query), new SqlServerDialect()).getSelect();
      return copy;
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }
}
