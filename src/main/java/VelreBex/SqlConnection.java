package VelreBex;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The driver's side of one connection. It holds the connection's properties (user properties by name,
 * without regard to case; provider capabilities from {@link ProviderConfig}) and the chain of data
 * connections that serves it, named by the DataContextChain capability: a comma-separated list of
 * classes, the outermost first; each is built through its constructor (ConnectionSource, parent,
 * SqlFormatter) with this connection, the link it wraps (null for the last) and no formatter, or for the failover
 * decorator (FailoverPolicy, parent) with a {@link ClusterFailover}.
 * In the data connections' vocabulary commit opens the session, rollback closes it, reset and
 * disconnect commit and roll back a transaction, and flush tests the connection.
 */
public class SqlConnection implements PropertyBag, PropertyContext, ConnectionSource, ExecutionContext
{
  private static final AtomicInteger connectionCount = new AtomicInteger();

  /** The token store factory the program handed the driver; the OAuth token calls read it. */
  static volatile TokenStoreFactoryAdapter tokenStoreFactory;

  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final String name = "Connection-" + connectionCount.incrementAndGet();
  private final String poolKey;
  private volatile boolean open;
  private boolean autoCommit = true;
  /** The database right after the login, where a pooled connection goes back to. */
  private String loginDatabase;
  private DataConnection chain;
  private QueryCache queryCache;
  private TypeResolver typeResolver;
  private final SchemaContext resultOptions = new SchemaContext();
  private ServerInfo logger;
  private final ScratchPad scratchPad = new ScratchPad();

  /** The failover decorator of the chain, once the session is open. */
  private volatile Task failover;

  /** Run by the session when it is lost: once open, the failover decorator (if any) connects again at the next call. */
  private final Task lostConnection = () ->
  {
    Task failover = this.failover;
    if (failover != null)
    {
      failover.run();
    }
    else
    {
      open = false;
    }
  };

  public SqlConnection(Map<String, String> properties)
  {
    this.properties.putAll(properties);
    StringBuilder key = new StringBuilder();
    for (Map.Entry<String, String> property : this.properties.entrySet())
    {
      key.append(property.getKey().toLowerCase()).append('=').append(property.getValue()).append(';');
    }
    this.poolKey = key.toString();
  }

  public static void setTokenStoreFactory(TokenStoreFactoryAdapter factory)
  {
    tokenStoreFactory = factory;
  }

  /**
   * Builds the chain of data connections and opens the session.
   */
  public void open() throws Exception
  {
    String[] classNames = ProviderConfig.instance.getString(ConnectionProperty.DataContextChain, "").split(",");
    Object link = null;
    ClusterConnection cluster = null;
    for (int i = classNames.length - 1; i >= 0; i--)
    {
      Object inner = link;
      link = createLink(classNames[i].trim(), link);
      if (link instanceof PropertyTarget)
      {
        ((PropertyTarget) link).setProperty(lostConnection);
      }
      if (link instanceof ClusterConnection)
      {
        ((ClusterConnection) link).setDataConnection(inner);
        cluster = (ClusterConnection) link;
      }
    }
    this.chain = (DataConnection) link;
    this.chain.commit();
    this.loginDatabase = getCatalog();
    this.failover = cluster;
    this.open = true;
  }

  private Object createLink(String className, Object parent) throws Exception
  {
    if (className.length() == 0)
    {
      throw new OperationException("Connection", "No data connection is configured (DataContextChain).");
    }
    for (Constructor<?> constructor : Class.forName(className).getDeclaredConstructors())
    {
      boolean failover = constructor.getParameterCount() == 2 && constructor.getParameterTypes()[0] == FailoverPolicy.class;
      if (constructor.getParameterCount() == 3 || failover)
      {
        constructor.setAccessible(true);
        try
        {
          return failover ? constructor.newInstance(new ClusterFailover(getLogger()), parent) : constructor.newInstance(this, parent, null);
        }
        catch (InvocationTargetException e)
        {
          Throwable cause = e.getCause();
          throw cause instanceof Exception ? (Exception) cause : e;
        }
      }
    }
    throw new OperationException("Connection", "The data connection " + className + " has no constructor (ConnectionSource, parent, SqlFormatter).");
  }

  /**
   * The context the connection's script operations run in: the connection itself.
   */
  public ExecutionContext getContext()
  {
    return this;
  }

  /**
   * The head of the chain of data connections, which serves the connection's metadata.
   */
  public MetadataConnection getHandlerChain() throws Exception
  {
    return chain();
  }

  private DataConnection chain() throws Exception
  {
    if (this.chain == null)
    {
      throw new OperationException("Connection", "The connection is closed.");
    }
    return this.chain;
  }

  @Override
  public Object getConnection()
  {
    return this;
  }

  @Override
  public synchronized String getProperty(String name)
  {
    return this.properties.get(name);
  }

  public synchronized void setProperty(String name, String value)
  {
    if (value == null)
    {
      this.properties.remove(name);
    }
    else
    {
      this.properties.put(name, value);
    }
  }

  public boolean getBooleanProperty(String name, boolean defaultValue)
  {
    return StringUtil.toBoolean(getProperty(name), defaultValue);
  }

  /** A provider capability. */
  public boolean getBooleanProperty(ConnectionProperty property, boolean defaultValue)
  {
    return StringUtil.toBoolean(ProviderConfig.instance.getString(property, null), defaultValue);
  }

  /** The id of the connection, also the name of its TDS session. */
  public String getName()
  {
    return this.name;
  }

  /** What tells this connection's settings from another's: the properties, names in lower case. */
  public String getPoolKey()
  {
    return this.poolKey;
  }

  /** The trace of the connection: the Logfile at its Verbosity, read as LoginSettings reads them; none without a Logfile. */
  public synchronized ServerInfo getLogger()
  {
    String logFile = getProperty("Logfile");
    if (this.logger == null && !StringUtil.isNullOrEmpty(logFile))
    {
      this.logger = new ServerInfo(logFile, StringUtil.toInt(getProperty("Verbosity"), 0), getProperty("maxlogfilesize"));
    }
    return this.logger;
  }

  /** The tracer of the connection (its logger), none without a Logfile. */
  Tracer getTracer()
  {
    return getLogger();
  }

  /** The Verbosity the connection traces at. */
  int getTraceLevel()
  {
    return StringUtil.toInt(getProperty("Verbosity"), 0);
  }

  /** Writes the message to the log at the level, if there is a log. */
  void log(int level, LogCategory category, String message)
  {
    ServerInfo logger = getLogger();
    if (logger != null) logger.log(level, category.forConnection(getName()), message);
  }

  void trace(String message, int level)
  {
    log(level, LogCategory.BATCH, message);
  }

  public boolean getSetting(String name, boolean defaultValue)
  {
    return getBooleanProperty(name, defaultValue);
  }

  public boolean getDefault(ConnectionProperty property, boolean defaultValue)
  {
    return getBooleanProperty(property, defaultValue);
  }

  public boolean isOpen()
  {
    return this.open;
  }

  /** Closes the session; a second close does nothing. */
  public void close() throws Exception
  {
    DataConnection chain = this.chain;
    this.open = false;
    this.failover = null;
    this.chain = null;
    if (chain != null)
    {
      try
      {
        chain.rollback();
      }
      finally
      {
        chain.close();
      }
    }
  }

  /** Tests the connection. */
  public void ping() throws Exception
  {
    chain().flush();
  }

  public void commit() throws Exception
  {
    chain().reset();
  }

  public void rollback() throws Exception
  {
    chain().disconnect();
  }

  public boolean getAutoCommit()
  {
    return this.autoCommit;
  }

  public void setAutoCommit(boolean autoCommit) throws Exception
  {
    chain().setAutoCommit(autoCommit);
    this.autoCommit = autoCommit;
  }

  /** The level as a data connection takes it (256, 4096, 65536, 1048576; -1 for none). */
  public void setIsolationLevel(int level) throws Exception
  {
    chain().setIsolation(level);
  }

  /** The database in use: the Database property, which the data connection sets after the login. */
  public String getCatalog()
  {
    return getProperty("Database");
  }

  public String getLoginDatabase()
  {
    return this.loginDatabase;
  }

  public void setCatalog(String catalog) throws Exception
  {
    chain().selectDatabase(catalog);
    setProperty("Database", catalog);
  }

  public String getSchema()
  {
    String schema = getProperty("Schema");
    return StringUtil.isNullOrEmpty(schema) ? "dbo" : schema;
  }

  /** The connection's own type mapping, a copy of the default that it may change. */
  synchronized TypeResolver getTypeResolver()
  {
    if (this.typeResolver == null)
    {
      this.typeResolver = TypeResolver.DEFAULT.copy();
    }
    return this.typeResolver;
  }

  /** What the parts that serve the connection keep for it (its local views). */
  public ScratchPad getScratchPad()
  {
    return this.scratchPad;
  }

  /** The encoding of the files the connection reads and writes (its UserDefinedViews): Charset, else UTF-8. */
  public String getEncoding()
  {
    return StringUtil.orDefault(getProperty("Charset"), "UTF-8");
  }

  /** The connection's options for the columns of its results. */
  SchemaContext getResultOptions()
  {
    return this.resultOptions;
  }

  /** The settings of the connection's session, as the login filled them in. */
  public LoginSettings getSessionSettings() throws Exception
  {
    return chain().getSessionSettings();
  }

  public boolean getBoolean(ConnectionProperty property, boolean defaultValue)
  {
    return getBooleanProperty(property, defaultValue);
  }

  public String getProperty(ConnectionProperty property)
  {
    return ProviderConfig.instance.getString(property, null);
  }

  /** Whether changes wait for a commit (auto-commit off). */
  public boolean isDeferred()
  {
    return !getAutoCommit();
  }

  /** Whether the connection writes nothing (ReadOnly). */
  public boolean isReadOnly()
  {
    return getBooleanProperty("ReadOnly", false);
  }

  /** Whether the driver supports an operation: 8, UPSERT, which it writes as MERGE (its "merge" capability). */
  public boolean supports(int operation)
  {
    return operation == 8 && ("," + DriverInfo2.getCapabilities()).contains(",merge,");
  }

  /** A connection option by name (a table's options under the table's name), or null. */
  public String getOption(String name)
  {
    return getProperty(name);
  }

  /** The queries run on the connection, by the table they read. */
  public synchronized QueryCache getQueryCache()
  {
    if (this.queryCache == null) this.queryCache = new QueryCache();
    return this.queryCache;
  }

  /** The session of the connection: its settings, as the login filled them in. */
  public LoginSettings getSession() throws Exception
  {
    return getSessionSettings();
  }

  /** The parameters of a stored procedure. */
  public PrivilegeInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception
  {
    return chain().getPrivileges(catalog, schema, procedure);
  }

  /** Prepares the SQL text, as it is, to run on the data connection. */
  public StatementHandle createStatement(String sql, int commandType) throws Exception
  {
    LocalViewCommand localView = LocalViewCommand.read(this, sql, commandType);
    if (localView != null) return localView;
    return chain().createStatement(new StatementOptions(LocalViews.expand(this, BatchItem.fromText(sql)), commandType, null, null));
  }

  public Cursor executeQuery(StatementHandle statement, ParameterList parameters, int mode) throws Exception
  {
    if (statement instanceof LocalViewCommand) return ((LocalViewCommand) statement).run();
    UpdateTaskBase task = UpdateTaskBase.of(this, statement, parameters);
    if (task != null) return task.run();
    return chain().executeQuery(statement, parameters, mode);
  }

  /** The tables and views that match the names (null matches any). */
  public ProcedureInfo[] getTables(String catalog, String schema, String table) throws Exception
  {
    return chain().getTablesByTypes(catalog, schema, table, null);
  }

  /** The columns of a table. */
  public ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception
  {
    return chain().getColumns(catalog, schema, table, null);
  }

  /** The columns of a table that the filter keeps. */
  public ColumnInfo[] getColumns(String catalog, String schema, String table, MetadataFilter filter) throws Exception
  {
    return chain().getColumns(catalog, schema, table, filter.getColumnPattern());
  }

  /**
   * The columns of a table; hidden columns only when asked for. When the table must exist and has none, a
   * TableDoesNotExistException.
   */
  public TableColumns getTableInfo(String catalog, String schema, String table, boolean includeHidden, boolean mustExist) throws Exception
  {
    TableColumns columns = new TableColumns(new ColumnInfo[0]);
    for (ColumnInfo c : getColumns(catalog, schema, table)) if (includeHidden || !c.isHidden()) columns.add(c);
    if (mustExist && columns.count() == 0) throw ErrorFactory.create("TableDoesNotExistException", "The table [{0}] does not exist", new Object[] { table });
    return columns;
  }

  /** The columns of the statement's table, under its alias, its name and its name in lower case. */
  public java.util.Hashtable<String, TableColumns> getTableMappings(SelectStatement statement) throws Exception
  {
    java.util.Hashtable<String, TableColumns> mappings = new java.util.Hashtable<String, TableColumns>();
    TableRef t = statement.getTable();
    if (t == null || t.getName() == null) return mappings;
    TableColumns columns = getTableInfo(t.getCatalog(), t.getSchema(), t.getName(), false, false);
    for (String key : new String[] { t.getAlias(), t.getName(), t.getName().toLowerCase() }) if (key != null) mappings.put(key, columns);
    return mappings;
  }

  /** The converters of values sent to and read from the API: the invariant one (no culture). */
  ValueConverter getValueFormatter() { return ValueConverter.INVARIANT; }

  ValueConverter getValueParser() { return ValueConverter.INVARIANT; }

  /** Whether the provider has a capability. */
  public boolean supports(ConnectionProperty property, boolean defaultValue)
  {
    return getBooleanProperty(property, defaultValue);
  }

  /** The batching decorator over the first data connection of the chain that runs batches, or null when none does. */
  public BatchExecutor getBatchExecutor() throws Exception
  {
    MetadataConnection link = chain();
    while (link != null && !(link instanceof BatchExecutor))
    {
      link = link.unwrap();
    }
    return link == null ? null : new BatchingStatement(this);
  }

  /** Releases a statement; once the connection is closed, there is nothing left to release. */
  public void releaseStatement(StatementHandle statement) throws Exception
  {
    DataConnection chain = this.chain;
    if (chain != null)
    {
      chain.releaseStatement(statement);
    }
  }
}
