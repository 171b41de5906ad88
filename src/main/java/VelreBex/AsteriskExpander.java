package VelreBex;

/**
 * Writes the SELECT * of a query over one table as the list of the table's columns.
 */
final class AsteriskExpander
{
  private AsteriskExpander()
  {
  }

  /** The query with its * expanded; the same text when it selects no * or its table's columns are unknown. */
  static QueryNode expand(BatchItem query, SqlStatement statement) throws Exception
  {
    ExprNode2 select = query.getSelect();
    ColumnInfo[] columns = select != null && select.isSelectAll() ? statement.getDataMetadata() : null;
    if (columns == null || columns.length == 0) return new QueryNode(query.getText(), query.getStatement(), query.getKind());
    ExprList<FunctionCall> items = new ExprList<FunctionCall>();
    for (ColumnInfo column : columns) items.add(new ColumnExpr(null, column.getName(), null));
    select.setColumns(items);
    return new QueryNode(SettingsHolder.getInstance().serialize(query.getStatement()), query.getStatement(), query.getKind());
  }
}
