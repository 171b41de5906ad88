package VelreBex;

/**
 * Makes the scopes that script operations run in for a connection (the managed identity login runs one).
 */
class StatementFactory
{
  private final SqlConnection connection;
  private final DataConnection dataConnection;

  StatementFactory(SqlConnection connection, DataConnection dataConnection)
  {
    this.connection = connection;
    this.dataConnection = dataConnection;
  }

  VariableScope createScope(ExecutionContext context, ResultSink sink)
  {
    return new ConnectionScope(connection);
  }
}
