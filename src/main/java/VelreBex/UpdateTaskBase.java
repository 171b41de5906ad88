package VelreBex;

/**
 * The task that runs an INSERT or UPSERT statement (without QueryPassthrough) on the data connection and
 * keeps its result; the subclasses say what the statement writes to and how.
 */
abstract class UpdateTaskBase
{
  protected SqlConnection connection;
  protected SqlStatement statement;
  protected ParameterList parameters;
  /** Whether the statement is checked against what the driver supports. */
  protected boolean validateProvider = true;
  protected Cursor result;
  private StatementHandle handle;

  /**
   * The task that runs a prepared INSERT or UPSERT when statements are translated (QueryPassthrough=false),
   * else null: the statement goes to the chain as it is.
   */
  static UpdateTaskBase of(SqlConnection connection, StatementHandle handle, ParameterList parameters) throws Exception
  {
    StatementOptions options = handle.getOptions();
    StatementKind kind = options.getBatchItem().getKind();
    if ((kind != StatementKind.INSERT && kind != StatementKind.UPSERT) || connection.getSession().isPassthrough()) return null;
    UpdateTaskBase task = kind == StatementKind.INSERT ? new InsertTask() : new UpsertTask();
    task.handle = handle;
    return task.open(connection, new CachedQueryStatement().open(connection, options.getBatchItem(), parameters, options.getCommandType(), 0), parameters);
  }

  UpdateTaskBase open(SqlConnection connection, SqlStatement statement, ParameterList parameters)
  {
    this.connection = connection;
    this.statement = statement;
    this.parameters = parameters;
    return this;
  }

  /** Checks and runs the statement; its result, or no rows changed when it did not run (ReadOnly). */
  Cursor run() throws Exception
  {
    validate();
    execute();
    return result != null ? result : new UpdateResult(0);
  }

  protected abstract void execute() throws Exception;

  protected void validate() throws Exception
  {
    if (hasTargetTable() && getTargetTable() == null)
    {
      throw ErrorFactory.create("UpdateTask", "The statement names no table: {0}", new Object[] { statement.getTarget().getText() });
    }
  }

  /** Prepares the statement on the data connection, unless it was prepared there already. */
  protected void prepare() throws Exception
  {
    if (handle == null) handle = connection.getHandlerChain().createStatement(new StatementOptions(statement.getTarget(), statement.getCommand(), null, null));
  }

  /** Whether the statement has rows to write: VALUES rows, a source query, or DEFAULT VALUES (no columns named). */
  protected boolean hasRows()
  {
    BatchItem target = statement.getTarget();
    ChangeStatement change = target.getInsert() != null ? target.getInsert() : target.getUpsert();
    return change == null || change.getRows().size() > 0 || change.getSourceQuery() != null || change.getColumns().size() == 0;
  }

  protected Cursor fetchResult() throws Exception
  {
    return connection.getHandlerChain().executeQuery(handle, parameters, 0);
  }

  protected boolean useBulkUpsert()
  {
    return false;
  }

  /** How many rows of the select there are already. */
  protected int countExisting(MetadataSource schema, SelectStatement select) throws Exception
  {
    Cursor rows = connection.executeQuery(connection.createStatement(SettingsHolder.getInstance().serialize(select), 0), null, 0);
    int count = 0;
    while (rows.next()) count++;
    return count;
  }

  protected abstract boolean hasTargetTable();

  protected TableReference getTargetTable()
  {
    return statement.getTarget().getTable() == null ? null : statement.getTarget().getTable().getReference();
  }

  protected String buildUpdateSql(ExprList<ExpressionNode> cols) throws Exception
  {
    return "UPDATE " + statement.getTableName() + " SET " + join(cols);
  }

  protected String buildInsertSql(ExprList<ExpressionNode> exprs, ColumnInfo[] cols) throws Exception
  {
    StringBuilder names = new StringBuilder();
    for (ColumnInfo col : cols) names.append(names.length() == 0 ? "" : ", ").append(col.getName());
    return "INSERT INTO " + statement.getTableName() + " (" + names + ") VALUES (" + join(exprs) + ")";
  }

  protected String buildSelectSql(ExprList<ExpressionNode> cols) throws Exception
  {
    return "SELECT " + join(cols) + " FROM " + statement.getTableName();
  }

  private static String join(ExprList<ExpressionNode> exprs) throws Exception
  {
    StringBuilder sql = new StringBuilder();
    for (ExpressionNode expr : exprs) sql.append(sql.length() == 0 ? "" : ", ").append(SettingsHolder.getInstance().format(expr));
    return sql.toString();
  }
}
