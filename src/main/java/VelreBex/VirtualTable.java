package VelreBex;

/**
 * A REPLICATE's status table (one version of its columns each: StatusTable, ReplicationStatusTable,
 * ReplicationStatusTable2), kept on the REPLICATE's destination. A prototype of each version tells whether
 * the destination's table is of its version (matches) and makes the table of a REPLICATE (create); that one
 * is active while the thread runs it (ThreadContext), makes its table ready for a run from the start
 * (createTable), finds the status row of the REPLICATE's query (lookup) and gives its fields (getField: _id,
 * ReplicateId, Source, Destination, Query, LastModTime, LastRunTime, Status, Info, AffectedRows, Other).
 * The versions name these members differently; each name below hands on to the next one, down to the one a
 * version defines.
 */
abstract class VirtualTable
{
  public boolean isActive()
  {
    return isCurrent();
  }

  public boolean isCurrent()
  {
    return isStatusContext();
  }

  public boolean isStatusContext()
  {
    return ThreadContext.getCurrent() == this;
  }

  public boolean matches(ColumnInfo[] columns)
  {
    return matchesColumns(columns);
  }

  public boolean matchesColumns(ColumnInfo[] columns)
  {
    throw undefined("matches");
  }

  public VirtualTable create(SqlConnection connection, MetadataConnection destination, TableRef table, SqlStatement statement)
  {
    return createInstance(connection, destination, table, statement);
  }

  public VirtualTable createInstance(SqlConnection connection, MetadataConnection destination, TableRef table, SqlStatement statement)
  {
    ColumnRef ref = table.getReference() != null ? table.getReference() : new ColumnRef(table.getName());
    return create((PropertyBag) connection, destination, ref, statement);
  }

  public VirtualTable create(PropertyBag bag, MetadataConnection destination, ColumnRef table, SqlStatement statement)
  {
    throw undefined("create");
  }

  public void createTable() throws Exception
  {
    initTable();
  }

  public void initTable() throws Exception
  {
    cleanup();
  }

  public void cleanup() throws Exception
  {
    throw undefined("createTable");
  }

  public ResultCursor lookup(SelectQuery query, String source, String destination) throws Exception
  {
    return fetchStatus(query, source, destination);
  }

  public ResultCursor fetchStatus(SelectQuery query, String source, String destination) throws Exception
  {
    return queryRows(query, source, destination);
  }

  public ResultCursor queryRows(SelectQuery query, String source, String destination) throws Exception
  {
    throw undefined("lookup");
  }

  public Object getField(String name, ResultCursor row) throws Exception
  {
    return getValue(name, row);
  }

  public Object getValue(String name, ResultCursor row) throws Exception
  {
    return getColumnValue(name, row);
  }

  public Object getColumnValue(String name, ResultCursor row) throws Exception
  {
    throw undefined("getField");
  }

  private UnsupportedOperationException undefined(String member)
  {
    return new UnsupportedOperationException(getClass().getName() + " does not define " + member + ".");
  }

  /** Whether the columns are those of the version: the same names in the same order, without regard to case. */
  protected static boolean sameColumns(ColumnInfo[] version, ColumnInfo[] columns)
  {
    if (columns == null || columns.length != version.length) return false;
    for (int i = 0; i < version.length; i++)
    {
      if (!version[i].getColumnName().equalsIgnoreCase(columns[i].getColumnName())) return false;
    }
    return true;
  }

  protected static boolean matchesColumns(ColumnInfo[] version, ColumnInfo[] columns)
  {
    return sameColumns(version, columns);
  }

  protected static boolean columnsMatch(ColumnInfo[] version, ColumnInfo[] columns)
  {
    return sameColumns(version, columns);
  }

  /** The names of the columns in brackets, comma separated. */
  protected static String columnList(ColumnInfo[] columns)
  {
    StringBuilder sb = new StringBuilder();
    for (ColumnInfo column : columns)
    {
      if (sb.length() > 0) sb.append(", ");
      sb.append('[').append(column.getColumnName().replace("]", "]]")).append(']');
    }
    return sb.toString();
  }

  /** The first row the query gives, null when it gives none. */
  protected static Object[] queryRow(MetadataConnection connection, String sql, ParameterList parameters) throws Exception
  {
    StatementHandle statement = connection.createStatement(new StatementOptions(BatchItem.fromText(sql), 0, parameters, null));
    try
    {
      Cursor cursor = connection.executeQuery(statement, parameters, 0);
      try
      {
        if (!cursor.next()) return null;
        Object[] row = new Object[cursor.getColumnCount()];
        for (int i = 0; i < row.length; i++) row[i] = cursor.getValue(i);
        return row;
      }
      finally
      {
        cursor.close();
      }
    }
    finally
    {
      connection.releaseStatement(statement);
    }
  }

  protected static Object[] executeQuery(MetadataConnection connection, String sql, ParameterList parameters) throws Exception
  {
    return queryRow(connection, sql, parameters);
  }

  protected static Object[] fetchRow(MetadataConnection connection, String sql, ParameterList parameters) throws Exception
  {
    return queryRow(connection, sql, parameters);
  }
}
