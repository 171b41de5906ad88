package VelreBex;

/**
 * CREATE LOCAL VIEW name AS query, ALTER LOCAL VIEW name AS query and DROP LOCAL VIEW name: the statement
 * goes to the connection's LocalViewManager, which checks it against the views there are and writes the
 * UserDefinedViews file; the server never sees it.
 */
final class LocalViewCommand implements StatementHandle
{
  private final SqlConnection connection;
  private final StatementOptions options;
  private final int commandType;
  private final String name;
  private final ExprNode2 query;

  private LocalViewCommand(SqlConnection connection, StatementOptions options, int commandType, String name, ExprNode2 query)
  {
    this.connection = connection;
    this.options = options;
    this.commandType = commandType;
    this.name = name;
    this.query = query;
  }

  /** The statement of the text, or null when the text is no LOCAL VIEW statement. */
  static LocalViewCommand read(SqlConnection connection, String sql, int kind) throws Exception
  {
    SqlTokenizer t = new SqlTokenizer(sql);
    SqlToken[] head = t.peek(3);
    int type = head[0].is("CREATE") ? MappingDefinitionBase.CREATE : head[0].is("ALTER") ? MappingDefinitionBase.ALTER
        : head[0].is("DROP") ? MappingDefinitionBase.DROP : -1;
    if (type < 0 || !head[1].is("LOCAL") || !head[2].is("VIEW")) return null;
    SqlReader reader = new SqlReader(sql, t, new SqlServerDialect());
    t.next();
    t.next();
    t.next();
    if (!t.peek().isName()) throw reader.error("a view name expected");
    String name = t.next().text;
    ExprNode2 query = null;
    if (type != MappingDefinitionBase.DROP)
    {
      if (!t.peek().is("AS")) throw reader.error("'AS' expected");
      t.next();
      query = reader.query();
    }
    while (t.peek().is(";")) t.next();
    if (!t.isEnd()) throw reader.error("the end of the statement expected");
    return new LocalViewCommand(connection, new StatementOptions(new BatchItem(sql, null, StatementKind.UNPARSED), kind, null, null), type, name, query);
  }

  /** Makes the change in the UserDefinedViews file (a view of the program's store cannot be changed). */
  Cursor run() throws Exception
  {
    LocalViewManager views = LocalViewManager.getOrCreate(connection, connection.getProperty("UserDefinedViews"));
    UserDefinedViewsStoreAdapter store = UserDefinedViewsStoreAdapter.forConnection(connection);
    // a view of the program's store (none of the name in the file) goes there, which refuses the change
    if (commandType != MappingDefinitionBase.CREATE && store != null && views.getDefinition(name) == null
        && store.getDefinition(name) != null)
    {
      store.change(commandType, name, query);
    }
    if (!views.isEnabled())
    {
      throw ErrorFactory.create("CustomizedSchemaDataContext",
          "{1} LOCAL VIEW failed. No local views: UserDefinedViews names no file. View: {0}",
          new Object[] { name, new String[] { "CREATE", "ALTER", "DROP" }[commandType] });
    }
    views.change(commandType, name, query);
    return new UpdateResult(0);
  }

  @Override
  public StatementOptions getOptions()
  {
    return options;
  }

  // Nothing was prepared on the server.
  @Override
  public void close()
  {
  }
}
