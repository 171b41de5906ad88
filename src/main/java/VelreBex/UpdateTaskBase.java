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

  UpdateTaskBase open(SqlConnection connection, SqlStatement statement, ParameterList parameters)
  {
    this.connection = connection;
    this.statement = statement;
    this.parameters = parameters;
    return this;
  }

  /** Checks and runs the statement; its result, or null when nothing ran. */
  Cursor run() throws Exception
  {
    validate();
    execute();
    return result;
  }

  protected abstract void execute() throws Exception;

  protected void validate() throws Exception
  {
    if (hasTargetTable() && getTargetTable() == null)
    {
      throw ErrorFactory.create("UpdateTask", "The statement names no table: {0}", new Object[] { statement.getTarget().getText() });
    }
  }

  /** Prepares the statement on the data connection. */
  protected void prepare() throws Exception
  {
    handle = connection.createStatement(statement.getTarget().getText(), statement.getCommand());
  }

  /** Whether the statement has rows to write: VALUES rows or a source query. */
  protected boolean hasRows()
  {
    BatchItem target = statement.getTarget();
    ChangeStatement change = target.getInsert() != null ? target.getInsert() : target.getUpsert();
    return change == null || change.getRows().size() > 0 || change.getSourceQuery() != null;
  }

  protected Cursor fetchResult() throws Exception
  {
    return connection.executeQuery(handle, parameters, 0);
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
