package VelreBex;

/**
 * Makes a REPLICATE's status table ready for a run from the start, on the connection that holds it: its rows
 * are deleted, or the table dropped when drop is set (the REPLICATE then creates it again). The status tables
 * call this under several names.
 */
final class TableOperations
{
  private TableOperations()
  {
  }

  static void clear(MetadataConnection connection, String table, boolean drop) throws Exception
  {
    String sql = (drop ? "DROP TABLE " : "DELETE FROM ") + table;
    StatementHandle statement = connection.createStatement(new StatementOptions(BatchItem.fromText(sql), 0, null, null));
    try
    {
      connection.executeQuery(statement, null, 0).close();
    }
    finally
    {
      connection.releaseStatement(statement);
    }
  }

  static void clear(MetadataConnection connection, TableRef table, boolean drop) throws Exception
  {
    clear(connection, table.getFullName(), drop);
  }

  static void createTable(MetadataConnection connection, ColumnRef table, boolean drop) throws Exception
  {
    clear(connection, table.getFullName(), drop);
  }

  static void prepareTable(MetadataConnection connection, TableRef table, boolean drop) throws Exception
  {
    clear(connection, table, drop);
  }
}
