/*
 * Virtual table over a stored status table with one row per replicated table: last change and run
 * times, a status code and info text. createInstance returns a copy bound to a connection, table
 * and statement. fetchStatus reads the row for a query's table name into a ResultCursor that
 * points back to this instance. getValue answers field names either from that row or from the
 * query and source connection.
 */
package VelreBex;

import java.sql.Types;

class ReplicationStatusTable extends VirtualTable {
  /**
   * Value order matters: getValue reads values[1] to values[4] by position, so reordering these
   * breaks it.
   */
  private static ColumnInfo[] statusColumns = {
    new ColumnInfo(1, "", "", "", "", "TableName", null, Types.VARCHAR, 250, -1, -1, false, false, false, true, true, false, false, null, null, null),
    new ColumnInfo(2, "", "", "", "", "LastModTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
    new ColumnInfo(3, "", "", "", "", "LastRunTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
    new ColumnInfo(4, "", "", "", "", "Status", null, Types.VARCHAR, 1, -1, -1, false, false, false, true, true, false, false, null, null, null),
    new ColumnInfo(5, "", "", "", "", "Info", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
  };

  private SqlConnection source;
  private MetadataConnection connection;
  private TableRef table;
  private SqlStatement context;

  @Override
  public boolean isCurrent() {
    return ThreadContext.current() instanceof ReplicationStatusTable;
  }

  @Override
  public boolean matchesColumns(ColumnInfo[] columns) {
    return matchesColumns(statusColumns, columns);
  }

  @Override
  public VirtualTable createInstance(SqlConnection source, MetadataConnection connection, TableRef table, SqlStatement context) {
    // The called instance acts as a prototype; the bound state goes only to the new object.
    ReplicationStatusTable instance = new ReplicationStatusTable();
    instance.source = source;
    instance.connection = connection;
    instance.table = table;
    instance.context = context;
    return instance;
  }

  @Override
  public void initTable() throws Exception {
    TableOperations.prepareTable(connection, table, false);
  }

  @Override
  public ResultCursor fetchStatus(SelectQuery query, String source, String destination) throws Exception {
    // {0} takes the column list and {1} the table's full name; the looked-up name goes in as
    // parameter @p1, not into the text.
    String sql = ExceptionFormatter.format("SELECT {0} FROM {1} WHERE TableName = @p1",
      new String[]{columnList(statusColumns), table.getFullName()});

    ParameterList parameters = new ParameterList();
    parameters.add(new Parameter("@p1", Types.VARCHAR, query.getTable().getName()));

    Object[] record = executeQuery(connection, sql, parameters);
    // No status row for the table gives null rather than an empty cursor.
    if (record != null) {
      ResultCursor result = new ResultCursor(statusColumns, record);
      result.setVirtualTable(this);
      result.setQuery(query);
      return result;
    }
    return null;
  }

  @Override
  public Object getValue(String name, ResultCursor record) throws Exception {
    if (name.equals("_id")) {
      // _id joins the query's replicate id with the source and destination names.
      String sourceName = SqlHelper.sourceName(source);
      String destinationName = SqlHelper.destinationName(source);
      return SqlHelper.makeId(SqlHelper.replicateId(record.query()), sourceName, destinationName);
    }
    else if (name.equals("ReplicateId")) return SqlHelper.replicateId(record.query());
    else if (name.equals("Source")) return SqlHelper.sourceName(source);
    else if (name.equals("Destination")) return SqlHelper.destinationName(source);
    else if (name.equals("Query")) return getQueryText(record.query());
    else if (name.equals("LastModTime")) return record.values[1];
    else if (name.equals("LastRunTime")) return record.values[2];
    else if (name.equals("Status")) return record.values[3];
    else if (name.equals("Info")) return record.values[4];
    else if (name.equals("AffectedRows")) return parseAffectedRows((String)record.values[4]);
    else if (name.equals("Other")) return null;
    else throw new Exception("Unknown status table field.");
  }

  /**
   * E.g. "... Records affected: 42" gives 42, parsing all text after the prefix; without the
   * prefix the result is 0, which is also the default passed to parseIntOrDefault.
   */
  private static int parseAffectedRows(String info) throws Exception {
    int affectedCount = 0;
    if (info != null) {
      String countPrefix = "Records affected: ";
      int p = info.indexOf(countPrefix);
      if (p > -1) {
        affectedCount = ExceptionFormatter.parseIntOrDefault(info.substring(p + countPrefix.length()), 0);
      }
    }
    return affectedCount;
  }

  private static String getQueryText(SelectQuery query) throws Exception {
    // Works on a clone so the caller's query keeps its select list; the emptied list leaves it out
    // of the built text.
    SelectQuery copy = (SelectQuery)query.clone();
    copy.setSelectList(new ExprList<Expression2>());
    return SqlHelper.quote(SqlHelper.buildQuery(copy));
  }
}
