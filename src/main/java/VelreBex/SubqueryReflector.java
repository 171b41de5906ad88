package VelreBex;

/**
 * Names the derived tables of a query that have no name, as T-SQL requires (subquery1, subquery2, ...).
 */
final class SubqueryReflector
{
  private final SqlConnection connection;
  private int count;

  SubqueryReflector(SqlConnection connection)
  {
    this.connection = connection;
  }

  void apply(BatchItem query)
  {
    if (query.getSelect() != null) apply(query.getSelect());
  }

  private void apply(ExprNode2 select)
  {
    for (TableRef table : select.tables) apply(table);
  }

  private void apply(TableRef table)
  {
    if (table == null) return;
    if (table.isJoin())
    {
      apply(table.getLeft());
      apply(table.getRight());
    }
    else if (table.getNested() != null) apply(table.getNested());
    else if (table.isDerived())
    {
      if (StringUtil.isNullOrEmpty(table.alias)) table.alias = "subquery" + (++count);
      apply(table.getSubquery());
    }
  }
}
