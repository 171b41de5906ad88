package VelreBex;

/**
 * Finds the column an interval bounds among the columns of its table in the connection's database and schema.
 */
class TableLoader
{
  private final ConnectionContext connection;

  TableLoader(ConnectionContext connection)
  {
    this.connection = connection;
  }

  // Null when the table has no such column.
  public ColumnInfo findColumn(Interval interval) throws Exception
  {
    ColumnInfo[] columns = connection.getColumns(connection.getCatalog(), connection.getSchema(), interval.getKey());
    for (int i = 0; columns != null && i < columns.length; i++)
    {
      if (columns[i].getName().equalsIgnoreCase(interval.getColumn().getName())) return columns[i];
    }
    return null;
  }
}
