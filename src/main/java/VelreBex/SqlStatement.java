package VelreBex;

/**
 * A statement of the driver's own engine (a REPLICATE, a query it runs itself), the one a status table
 * serves: it resolves the metadata of its query, rewrites it, and runs it on the connection's chain.
 */
abstract class SqlStatement
{
  /** state: the query is known to give no rows, so it does not go to the server. */
  static final int NO_ROWS = 2;

  protected SqlConnection connection;
  protected SqlConnection settings;
  protected LoginSettings mode;
  protected BatchItem query;
  protected TableRef targetTable;
  protected ParameterList parameters;
  protected StatementHandle preparedQuery;
  protected Cursor resultSet;
  protected int state;
  private int command;
  private int maxRows;

  /** Readies the statement of the query for the connection; command is the kind it runs with. */
  SqlStatement open(SqlConnection connection, BatchItem query, ParameterList parameters, int command, int maxRows) throws Exception
  {
    this.connection = connection;
    this.settings = connection;
    this.mode = connection.getSessionSettings();
    this.parameters = parameters;
    this.command = command;
    this.maxRows = maxRows;
    replaceQuery(query);
    return this;
  }

  /** Runs the statement: resolves, rewrites and executes the query, or gives no rows when it has none. */
  protected Cursor execute() throws Exception
  {
    resolveMetadata();
    rewriteQuery();
    if (state == NO_ROWS) return new UpdateResult(0);
    resultSet = wrapCursor(executeQuery());
    return resultSet;
  }

  /** The parameters changed: the statement runs again. */
  protected void onReset() throws Exception
  {
    state = 0;
  }

  /** Drops what was prepared for the query. */
  protected void invalidate()
  {
    preparedQuery = null;
    resultSet = null;
  }

  /** Finds the table the query reads or writes. */
  protected void resolveMetadata() throws Exception
  {
    ExprNode2 select = query.getSelect();
    targetTable = select != null ? select.getTable() : query.getTable() != null ? new TableRef(query.getTable().getReference()) : null;
  }

  protected Cursor wrapCursor(Cursor cursor) throws Exception
  {
    return cursor;
  }

  protected Cursor executeQuery() throws Exception
  {
    preparedQuery = prepare(getMetadataConnection(), new StatementOptions(query, command, null, null));
    return getMetadataConnection().execute(preparedQuery, parameters, maxRows);
  }

  /** Whether the rewrites changed the query; fails for a statement the driver does not support. */
  public boolean rewriteQuery() throws Exception
  {
    if (!isSupported())
    {
      throw ErrorFactory.create("SqlStatement", "The SQL statement '{0}' is not supported.", new Object[] { query.getText() });
    }
    return false;
  }

  public boolean isSupported()
  {
    return query.getError() == null;
  }

  protected MetadataConnection getMetadataConnection() throws Exception
  {
    return connection.getHandlerChain();
  }

  protected StatementHandle prepare(MetadataConnection metadataConnection, StatementOptions options) throws Exception
  {
    return metadataConnection.createStatement(options);
  }

  /** Binds the parameters into the query's tree. */
  protected void bind(BatchItem query) throws Exception
  {
    ConfigHelper.bindParameters(query, parameters, null);
  }

  /** The query the statement runs from now on. */
  protected void replaceQuery(BatchItem query)
  {
    this.query = query;
    invalidate();
  }

  /** The columns of the table the query reads, or null. */
  protected ColumnInfo[] getDataMetadata() throws Exception
  {
    return targetTable == null || targetTable.getReference() == null ? null
        : connection.getColumns(targetTable.getCatalog(), targetTable.getSchema(), targetTable.getName());
  }

  protected int getMaxRows()
  {
    return maxRows;
  }

  protected int getCommand()
  {
    return command;
  }

  /** The query the statement writes with. */
  BatchItem getTarget()
  {
    return query;
  }

  String getTableName()
  {
    return query.getStatement() == null ? null : query.getStatement().getTableName();
  }
}
