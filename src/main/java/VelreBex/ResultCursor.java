package VelreBex;

/**
 * A row of a status table, as its virtual table read it for a REPLICATE's query: the columns, their values,
 * the table and the query.
 */
class ResultCursor
{
  final ColumnInfo[] columns;
  final Object[] values;
  private VirtualTable table;
  private SelectQuery query;

  ResultCursor(ColumnInfo[] columns, Object[] values)
  {
    this.columns = columns;
    this.values = values;
  }

  VirtualTable getTable()
  {
    return table;
  }

  void setTable(VirtualTable table)
  {
    this.table = table;
  }

  void setVirtualTable(VirtualTable table)
  {
    setTable(table);
  }

  SelectQuery getQuery()
  {
    return query;
  }

  SelectQuery query()
  {
    return getQuery();
  }

  void setQuery(SelectQuery query)
  {
    this.query = query;
  }
}
