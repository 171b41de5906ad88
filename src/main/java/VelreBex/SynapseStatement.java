package VelreBex;

/**
 * A statement of the data connection: what it runs, the TDS session it runs on and the reader of its
 * last reply. When the main session was busy it runs on a session of its own, closed with it.
 */
final class SynapseStatement implements StatementHandle
{
  private final StatementOptions options;
  private final ConnectionHandle connection;
  private final boolean ownsConnection;
  private ReplyReader resultParser;

  SynapseStatement(ConnectionContext context, StatementOptions options, ConnectionHandle connection)
  {
    this(context, options, connection, false);
  }

  SynapseStatement(ConnectionContext context, StatementOptions options, ConnectionHandle connection, boolean ownsConnection)
  {
    this.options = options;
    this.connection = connection;
    this.ownsConnection = ownsConnection;
  }

  public ConnectionHandle getConnection()
  {
    return connection;
  }

  public void setResultParser(ReplyReader parser)
  {
    this.resultParser = parser;
  }

  @Override
  public StatementOptions getOptions()
  {
    return options;
  }

  // Reads the rest of the last reply, and closes the session the statement opened.
  public void release() throws Exception
  {
    if (resultParser != null)
    {
      resultParser.close();
      resultParser = null;
    }
    if (ownsConnection && connection.isOpen())
    {
      connection.close();
    }
  }

  @Override
  public void close() throws Exception
  {
    release();
  }
}
