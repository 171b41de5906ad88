package VelreBex;

import java.util.Hashtable;

/**
 * Writes the columns a query over one table selects by name as the table spells them.
 */
final class ColumnResolver
{
  private final SqlConnection connection;
  private final Hashtable columnsByTable;

  /** columnsByTable: the ColumnList of each table, by the table's name. */
  ColumnResolver(SqlConnection connection, Hashtable columnsByTable)
  {
    this.connection = connection;
    this.columnsByTable = columnsByTable;
  }

  /** The column of the interval's table that it bounds, as its limit is compared when of the SQL type. */
  static ColumnInfo resolve(Interval interval, int sqlType, Event context)
  {
    return new ColumnInfo(interval.getOffset(), null, null, interval.getKey(), interval.getColumn().getName(), sqlType, null, 0, 0,
        false, false, false, true, false, false, false, null, null, null);
  }

  void apply(BatchItem query)
  {
    ExprNode2 select = query.getSelect();
    if (select == null || select.getTable() == null || select.getJoins().size() > 0) return;
    ColumnList columns = (ColumnList) columnsByTable.get(select.getTable().getTable());
    if (columns == null) return;
    for (FunctionCall item : select.getColumns())
    {
      if (!(item instanceof ColumnExpr) || ((ColumnExpr) item).isStar() || item.getArguments().size() > 0) continue;
      for (int i = 0; i < columns.count(); i++)
      {
        if (columns.get(i).getName().equalsIgnoreCase(item.name)) item.name = columns.get(i).getName();
      }
    }
  }
}
