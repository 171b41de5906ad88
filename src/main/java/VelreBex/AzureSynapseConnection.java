/*
 * Talks to a SQL Server-family database over TDS sessions, running statements, metadata lookups
 * and batches on one active connection that is opened lazily. commit opens a fresh active
 * connection after checking the OAuth settings and requesting a managed-identity token when
 * needed, and creates the batch delegate, so batch methods do nothing before it runs. executeQuery
 * turns a statement's batch item into SQL text and sends it as a raw batch, a procedure call or,
 * for Always Encrypted parameters, a describe request followed by an RPC. It then wraps the reply
 * as an update count or a result set. Login settings are parsed once into propertyCache and shared
 * by connection creation, schema lookups and result readers.
 */
package VelreBex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

final class AzureSynapseConnection extends ServerMetadataConnection implements DataConnection, BatchExecutor, PropertyTarget {
   private final SqlFormatter sqlFormatter;
   private SqlConnection settings;
   /**
    * Batch calls are forwarded here; it stays null until commit runs, so until then the batch
    * methods return empty, zero or null results.
    */
   private BatchExecutor delegate;
   private StatementFactory statementFactory;
   private ReaderFactory connectionFactory;
   private MetadataConnection parent;
   /**
    * Observer attached to each connection that createConnection opens; it is set through
    * setProperty.
    */
   private Task sessionHelper;
   protected ConnectionHandle activeConnection;
   /**
    * LoginSettings parsed once by getProperties and passed to schema metadata and result readers;
    * it is null until the first getProperties call.
    */
   private LoginSettings propertyCache;

   public StatementFactory getStatementFactory() {
      if (this.statementFactory == null) {
         this.statementFactory = new StatementFactory(this.settings, this);
      }

      return this.statementFactory;
   }

   /**
    * Only the AzureMSI scheme does anything here: it runs a ManagedIdentityRequest in a fresh
    * variable scope whose settings name the database resource and, when an OAuth client id is
    * configured, that client id.
    */
   private void addManagedIdentityResource() throws Exception {
      if(TextUtil.equalsIgnoreCase("AzureMSI", this.settings.getProperty("authscheme")))
      {
          ManagedIdentityRequest managedResource = new ManagedIdentityRequest();
          // The scope has no execution context or result sink, and the statement factory is
          // created on first use.
          VariableScope scope = this.getStatementFactory().createScope((ExecutionContext)null, (ResultSink)null);
          SettingsStore props = scope.getSettings();
          props.put("resource", "https://database.windows.net/");

          String clientID = this.settings.getProperty("oauthclientid");
          if (!TextUtil.isNullOrEmpty(clientID))
              props.put("client_id", clientID);

          scope.run(managedResource, props);
      }
   }
   /**
    * No connection is opened here; one opens on the first getActiveConnection call or on commit.
    */
   public AzureSynapseConnection(ConnectionSource factory, MetadataConnection parent, SqlFormatter sqlFormatter) {
      this.settings = (SqlConnection)factory.getConnection();
      this.sqlFormatter = sqlFormatter;
      this.parent = parent;
   }

   @Override
   public boolean isOpen() throws Exception {
      return this.getActiveConnection().isAutoCommit();
   }

   @Override
   public void setAutoCommit(boolean autoCommit) throws Exception {
      this.getActiveConnection().setAutoCommit(autoCommit);
   }

   @Override
   public void reset() throws Exception {
      this.getActiveConnection().reset();
   }

   @Override
   public void disconnect() throws Exception {
      this.getActiveConnection().rollback();
   }

   @Override
   public void setIsolation(int isoLevel) throws Exception {
      this.getActiveConnection().setIsolation(isoLevel);
   }

   @Override
   public void close() throws Exception {
   }

   @Override
   public void selectDatabase(String database) throws Exception {
      // A null or empty name fails before any round trip to the server.
      if (TextUtil.isNullOrEmpty(database)) {
         throw new Exception("No database selected");
      } else {
         ReplyReader parser = null;

         try {
            // A ']' inside a bracketed identifier is written as ']]'.
            String query = "USE [" + database.replace("]", "]]") + "]";
            parser = new RawBatchEntry(this.getActiveConnection().getSession(), this.getActiveConnection().getOptions(), query).execute();
            QueryHelper.checkErrorTokens(170, parser.getTokens());
            // The cached database only changes once the server has accepted the USE with no error
            // token, so a failed switch leaves the old value in place.
            this.getProperties().database = database;
         } finally {
            // The reply is closed on both success and failure.
            if (parser != null) {
               parser.close();
            }

         }

      }
   }

   @Override
   public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
      // Each metadata lookup builds a new SynapseDatabaseMetaData over the active session and
      // returns an empty array instead of querying when the connection is not open;
      // getActiveConnection may open the connection on the first call.
      ConnectionHandle activeConnection = this.getActiveConnection();
      return activeConnection.isOpen() ? new SynapseDatabaseMetaData(this.settings, activeConnection.getSession(), activeConnection.getOptions()).getPrimaryKeys(catalog, schema, table) : new PrimaryKeyInfo[0];
   }

   @Override
   public IndexInfo[] getIndexes(String catalog, String schema, String table, int flags) throws Exception {
      ConnectionHandle activeConnection = this.getActiveConnection();
      return activeConnection.isOpen() ? new SynapseDatabaseMetaData(this.settings, activeConnection.getSession(), activeConnection.getOptions()).getForeignKeys(catalog, schema, table, flags) : new IndexInfo[0];
   }

   @Override
   public NameValueList[] getCatalogs() throws Exception {
      ConnectionHandle activeConnection = this.getActiveConnection();
      // A database other than master, or a closed connection, returns a one-entry list with the
      // configured name; only an empty or master database on an open connection asks the server.
      // For example, database "sales" yields just "sales", while "master" lists every catalog.
      return !TextUtil.isNullOrEmpty(activeConnection.getSettings().database) && !TextUtil.equalsIgnoreCase("master", activeConnection.getSettings().database) || !activeConnection.isOpen() ? NameValueList.fromNames(new String[]{activeConnection.getSettings().database}) : new SynapseDatabaseMetaData(this.settings, activeConnection.getSession(), activeConnection.getOptions()).getCatalogs();
   }

   @Override
   public SchemaInfo[] getSchemas(String catalog) throws Exception {
      ConnectionHandle activeConnection = this.getActiveConnection();
      if (activeConnection.isOpen()) {
         SynapseDatabaseMetaData metadata = new SynapseDatabaseMetaData(this.settings, activeConnection.getSession(), activeConnection.getOptions());
         // The schema reader gets the cached login settings, unlike the other lookups.
         metadata.setConnectionSettings(this.propertyCache);
         return metadata.getSchemas(catalog);
      } else {
         // On a closed connection the result is one placeholder entry with the requested catalog
         // and null names.
         return new SchemaInfo[]{new SchemaInfo(catalog, (String)null, (String)null)};
      }
   }

   @Override
   public ProcedureInfo[] getProcedures(String catalog, String schema, String table, String[] types) throws Exception {
      ConnectionHandle activeConnection = this.getActiveConnection();
      return activeConnection.isOpen() ? new SynapseDatabaseMetaData(this.settings, activeConnection.getSession(), activeConnection.getOptions()).getTables(catalog, schema, table, types) : new ProcedureInfo[0];
   }

   @Override
   public ColumnInfo[] getColumns(String catalog, String schema, String table, String columns) throws Exception {
      ConnectionHandle activeConnection = this.getActiveConnection();
      return activeConnection.isOpen() ? new SynapseDatabaseMetaData(this.settings, activeConnection.getSession(), activeConnection.getOptions()).getColumns(catalog, schema, table) : new ColumnInfo[0];
   }

   @Override
   public ForeignKeyInfo[] getForeignKeys(String primaryCatalog, String primarySchema, String primaryTable) throws Exception {
      ConnectionHandle activeConnection = this.getActiveConnection();
      return activeConnection.isOpen() ? new SynapseDatabaseMetaData(this.settings, activeConnection.getSession(), activeConnection.getOptions()).getIndexes(primaryCatalog, primarySchema, primaryTable) : new ForeignKeyInfo[0];
   }

   @Override
   public StatisticInfo[] getStatistics(String catalog, String schema, String table) throws Exception {
      ConnectionHandle activeConnection = this.getActiveConnection();
      return activeConnection.isOpen() ? new SynapseDatabaseMetaData(this.settings, activeConnection.getSession(), activeConnection.getOptions()).getProcedures(catalog, schema) : new StatisticInfo[0];
   }

   @Override
   public PrivilegeInfo[] getPrivileges(String catalog, String schema, String table) throws Exception {
      ConnectionHandle activeConnection = this.getActiveConnection();
      return activeConnection.isOpen() ? new SynapseDatabaseMetaData(this.settings, activeConnection.getSession(), activeConnection.getOptions()).getProcedureColumns(catalog, schema, table) : new PrivilegeInfo[0];
   }

   @Override
   public StatementHandle createStatement(StatementOptions statementOptions) throws Exception {
      boolean tokenMissing = true;
      // The token check runs only while no active connection exists, and only for the AzureAD,
      // AzurePassword and AzureMSI schemes.
      if (activeConnection == null)
      {
         String authScheme = this.settings.getProperty("authscheme");
         if(TextUtil.equalsIgnoreCase(authScheme, "AzureAD") || TextUtil.equalsIgnoreCase(authScheme, "AzurePassword") || TextUtil.equalsIgnoreCase(authScheme, "AzureMSI")){
            String initiate = this.settings.getProperty("initiateoauth");
            String token = this.settings.getProperty("oauthaccesstoken");
            tokenMissing = TextUtil.isNullOrEmpty(token);
            if(tokenMissing)
            {
                // With initiateoauth OFF, a missing token yields a null statement instead of an
                // error, so callers must handle null.
                if(TextUtil.equalsIgnoreCase(initiate, "OFF"))
                    return null;
                else
                    throw new ContextException("DataContext", "The token for Azure doesn\'t exists.");
            }
         }
      }

      // If the active connection exists but is not available, the statement gets its own
      // connection named with a "-sub" suffix and flagged true. Otherwise it shares the active
      // connection, which may still be null here.
      return this.activeConnection != null && !this.activeConnection.isAvailable() ? new SynapseStatement(this.settings, statementOptions, this.createConnection(this.settings.getName() + "-sub"), true) : new SynapseStatement(this.settings, statementOptions, this.activeConnection);
   }

   @Override
   public ResultMetadata fetchResult(StatementHandle handle) throws Exception {
      return null;
   }

   private void checkOpen(ConnectionHandle hConnection) throws Exception {
      if (hConnection == null || !hConnection.isOpen()) {
         throw new Exception("The connection is not open.");
      }
   }

   /**
    * Runs a stored procedure. Parameter metadata comes from the settings and is matched with the
    * passed values into column infos, then the call is sent. Server messages are logged and error
    * tokens raise. The parameters whose column type is 2 or 4 are handed to the cursor as output
    * parameters.
    */
   private Cursor executeTableRef(ColumnRef tableRef, ConnectionHandle activeConnection, ParameterList parameters) throws Exception {
      PrivilegeInfo[] columnInfos = this.settings.getProcedureParameters(tableRef.getCatalog(), tableRef.getSchema(), tableRef.getName());
      RowStreamReader reader = (RowStreamReader)new ProcedureCallEntry(activeConnection.getSession(), tableRef.getFullName(), QueryHelper.buildColumnInfos(parameters, columnInfos, activeConnection.getSettings()), activeConnection.getOptions()).execute();
      QueryHelper.sendMessages(activeConnection.getSession().logger, activeConnection.getSession().logPrefix, 170, reader.getTokens(), 3);
      QueryHelper.checkErrorTokens(170, reader.getTokens());
      OutputParameterList privs = new OutputParameterList();

      for (PrivilegeInfo item : columnInfos) {
         if (item.getColumnType() == 2 || item.getColumnType() == 4) {
            privs.add(item);
         }
      }

      return new ProcedureResultCursor(reader, TypeResolver.DEFAULT, privs.toArray(), this.settings.getResultOptions(), this.propertyCache);
   }

   @Override
   public Cursor executeQuery(StatementHandle statementHandle, ParameterList parameters, int affectedRows) throws Exception {
      SynapseStatement statements = (SynapseStatement)statementHandle;
      ConnectionHandle activeConnection = statements.getConnection();
      // The statement's own connection is checked, which may be a "-sub" connection rather than
      // the active one.
      this.checkOpen(activeConnection);
      StatementOptions statementOptions = statementHandle.getOptions();
      String query = "";
      BatchItem batchItem = statementOptions.getBatchItem();
      // With query passthrough, parameter values are substituted into the SQL text as written, and
      // CALL statements go straight to the procedure path using the item's table reference.
      if (activeConnection.getSettings().queryPassthrough) {
         query = new SqlParameterResolver().resolveParameters(batchItem.getSql(), parameters);
         if(statementOptions.getBatchItem().getKind() == StatementKind.CALL)
         {
             ColumnRef tableRef = statementOptions.getBatchItem().getTable().getReference();
             parameters = ProcedureCallParser.arguments(new SqlText(batchItem.getSql()), parameters);
             return this.executeTableRef(tableRef, activeConnection, parameters);
         }
      } else {
         // Otherwise a NativeQuery wrapper is unwrapped first, and since that replaces the
         // options' batch item, the kind checks below see the rewritten SELECT. Upsert keys are
         // filled before buildSql so the generated statement can use them.
         batchItem = this.rewriteNativeQuery(statementOptions, batchItem);
         if (batchItem.getUpsert() != null) {
            this.setUpsertKeys(batchItem.getUpsert(), activeConnection);
         }
         if (parameters != null) {
            query = QueryHelper.buildSql(this.sqlFormatter, batchItem, parameters);
         } else {
            query = QueryHelper.buildSql(this.sqlFormatter, batchItem, (ParameterList)null);
         }
      }

      // SP items parse the procedure name out of the final SQL using SQL Server dialect rules,
      // while CALL items use the procedure reference already held by the batch item.
      if (statementOptions.getBatchItem().getKind() == StatementKind.SP) {
         ColumnRef tableRef = ProcedureCallParser.parse(new SqlText(query), new SqlServerDialect());
         return this.executeTableRef(tableRef, activeConnection, ProcedureCallParser.arguments(new SqlText(query), parameters));
      } else if (statementOptions.getBatchItem().getKind() == StatementKind.CALL) {
    	  parameters = ProcedureCallParser.arguments(new SqlText(statementOptions.getBatchItem().getSql()), parameters);
    	  return executeTableRef(statementOptions.getBatchItem().getProcedure().getReference(), activeConnection, parameters);
      }
      
      // A MERGE batch must end with a semicolon, so one is appended when missing.
      if(statementOptions.getBatchItem().getKind() == StatementKind.MERGE && !query.endsWith(";"))
      {
    	  query+=";";
      }

      // Bit 4 of affectedRows on a SELECT wraps the query in session settings, and a separating
      // semicolon is added only when the query lacks one. For example, "SELECT 1" becomes "SET
      // FMTONLY OFF;SET NO_BROWSETABLE ON;SELECT 1;SET NO_BROWSETABLE OFF".
      if ((affectedRows & 4) == 4 && statementOptions.getBatchItem().getKind() == StatementKind.SELECT) {
         if (!query.endsWith(";")) {
            query = "SET FMTONLY OFF;SET NO_BROWSETABLE ON;" + query + ";SET NO_BROWSETABLE OFF";
         } else {
            query = "SET FMTONLY OFF;SET NO_BROWSETABLE ON;" + query + "SET NO_BROWSETABLE OFF";
         }
      }

      Transition rpc;
      // The Always Encrypted path needs encryption enabled, a known column encryption version, a
      // non-SELECT statement and at least one parameter. It asks sp_describe_parameter_encryption
      // how each parameter is encrypted, then sends the values as an RPC built from the answers.
      if(activeConnection.getSettings().enableAlwaysEncrypted && activeConnection.getSettings().columnEncryptionVersion != -1 && statementOptions.getBatchItem().getKind() != StatementKind.SELECT
          && parameters != null && parameters.size() > 0) // without parameters nothing is encrypted: a batch
      {
          EncryptedParameterBuilder parameterBuilder = new EncryptedParameterBuilder(batchItem.getTable(), parameters, KeyStoreOptions.of(activeConnection.getSettings().collationValue), activeConnection.getSettings().tdsProtocolVersion);
          RpcRequestEntry describeRequest = new RpcRequestEntry(activeConnection.getSession(), "sp_describe_parameter_encryption", parameterBuilder.buildPlaceholders(), activeConnection.getOptions());
          TypeResolver typeResolver = null;
          if (this.settings != null)
              typeResolver = this.settings.getTypeResolver();
          else
              typeResolver = TypeResolver.DEFAULT.copy();
          ReplyReader parser = describeRequest.execute();

          TdsResultSet reader = new TdsResultSet(parser, typeResolver, this.settings.getResultOptions(), this.propertyCache);
          List<ColumnEncryptionKeyEntry> metadataEntries = new ArrayList<>();
          // An 11-column first result set holds the column encryption keys and is read fully
          // before the parser moves on. Otherwise the first set is read directly as parameter rows
          // against an empty key list.
          if(parser.getColumns().length == 11)
          {
              this.collectCekEntries(reader, metadataEntries);
              parser.readNext(); // on past the DONEINPROC to the COLMETADATA of the parameter rows
              reader = new TdsResultSet(parser, typeResolver, this.settings.getResultOptions(), this.propertyCache);
          }
          List<ParameterEncryptionEntry> paramEncryptionEntries = new ArrayList<>();
          this.readParameterEntries(reader, paramEncryptionEntries, metadataEntries);
          reader.close();
          rpc = new RpcRequestEntry(activeConnection.getSession(), 10, parameterBuilder.buildParameters(paramEncryptionEntries), activeConnection.getOptions());
      }
      else
          rpc = new RawBatchEntry(activeConnection.getSession(), activeConnection.getOptions(), query);
      
      // The reply is kept on the statement so it can read further results, and messages are logged
      // and error tokens raised before the result is shaped.
      ReplyReader parser = rpc.execute();
      
      if(statementHandle instanceof SynapseStatement)
         ((SynapseStatement)statementHandle).setResultParser(parser);

      QueryHelper.sendMessages(activeConnection.getSession().logger, activeConnection.getSession().logPrefix, 170, parser.getTokens(), 3);
      QueryHelper.checkErrorTokens(170, parser.getTokens());
      // For INSERT the reply is closed and the row count taken. A non-SELECT insert into a known
      // table reads that table's columns and builds one returned row: from
      // QueryHelper.selectIdentity when any column is flagged, or else from the inserted parameter
      // values. INSERT ... SELECT returns just the count, with no columns or rows.
      if (statementOptions.getBatchItem().getKind() == StatementKind.INSERT) {
         parser.close();
         TableColumn[] columnInfos = new TableColumn[0];
         ArrayList outRows = new ArrayList<>();
         int recordCount = (int)parser.getRowCount();
         if (batchItem.getTable() != null) {
            if (batchItem.getInsert().getSourceQuery() == null) {
               ColumnRef tableRef = batchItem.getTable().getReference();
               QualifiedName schemaNameInfo = QualifiedName.resolve(tableRef, activeConnection.getSettings());
               columnInfos = CatalogMetadataReader.getColumnInfos(this.settings, schemaNameInfo.catalog, schemaNameInfo.schema, tableRef.getName(), true);
               if (CatalogMetadataReader.hasFlaggedColumn(columnInfos)) {
                  outRows.add(QueryHelper.selectIdentity(activeConnection.getSession(), activeConnection.getOptions()));
               } else {
                  outRows.add(QueryHelper.insertedRow(batchItem, parameters, columnInfos));
               }
            } else {
               recordCount = (int)parser.getRowCount();
            }
         }

         return new UpdateResult(columnInfos, outRows, recordCount, TypeResolver.DEFAULT);
      } else if (statementOptions.getBatchItem().getKind() == StatementKind.DELETE) {
         int recordCount = (int)parser.getRowCount();
         parser.close();
         return new UpdateResult(recordCount);
      } else if (statementOptions.getBatchItem().getKind() == StatementKind.UPDATE) {
         int recordCount = (int)parser.getRowCount();
         parser.close();
         return new UpdateResult(recordCount);
      } else {
         TypeResolver typeResolver;
         if (this.settings instanceof SqlConnection) {
            typeResolver = this.settings.getTypeResolver();
         } else {
            typeResolver = TypeResolver.DEFAULT.copy();
         }
         
         // TextUtil.toBoolean is given true as its fallback for the BooleanAsBit property.
         typeResolver.setBooleanAsBit(TextUtil.toBoolean(this.settings.getProperty("BooleanAsBit"), true));

         return new TdsResultSet(parser, typeResolver, this.settings.getResultOptions(), this.propertyCache);
      }
   }
   
   // UPSERT is written as a MERGE on the table's primary key: the key columns from the table's metadata.
   private void setUpsertKeys(ChangeStatement upsert, ConnectionHandle activeConnection) throws Exception {
      ColumnRef table = upsert.getTarget().getReference();
      QualifiedName name = QualifiedName.resolve(table, activeConnection.getSettings());
      // The keys are rebuilt on every call, and a table with no primary-key columns gets an empty
      // list.
      upsert.keys = new ExprList<String>();
      for (ColumnInfo column : this.getColumns(name.catalog, name.schema, table.getName(), null)) {
         if (column.isPrimaryKey()) {
            upsert.keys.add(column.getColumnName());
         }
      }
   }

   /**
    * Only SELECT * FROM NativeQuery(arg) is accepted: one select-all column, a single argument and
    * no INTO, DISTINCT, joins, WHERE, GROUP BY, ORDER BY, HAVING or limit; any other form throws.
    * The rendered argument becomes the SQL of a new SELECT item that is stored back into the
    * options. Queries without NativeQuery in FROM are returned unchanged.
    */
   private BatchItem rewriteNativeQuery(StatementOptions options, BatchItem batchItem) throws Exception
   {
		if (options.getBatchItem() != null && options.getBatchItem().getSelect() != null && options.getBatchItem().getSelect().getFrom() != null) {
			if(options.getBatchItem().getSelect().getFrom().isFunction())
			{
				if(TextUtil.equalsIgnoreCase(options.getBatchItem().getSelect().getFrom().getName(), "NativeQuery"))
				{
					ExprNode2 functionCall = options.getBatchItem().getSelect();
					if(!(functionCall instanceof UnaryNode) || functionCall.getInto() != null || functionCall.isDistinct()
							|| functionCall.getColumns().size() != 1 || !functionCall.isSelectAll()
							|| (functionCall.getJoins() != null && functionCall.getJoins().size() != 0)
							|| ((UnaryNode)functionCall).getWhere() != null
							|| (functionCall.getGroupBy() != null && functionCall.getGroupBy().size() != 0)
							|| (functionCall.getOrderBy() != null && functionCall.getOrderBy().size() != 0)
							|| functionCall.getHaving() != null || functionCall.getLimitExpression() != null || functionCall.getFrom().getFunction().getArguments().size() != 1)
						throw new Exception("The query cannot be executed. When NativeQuery is used, only SELECT * FROM NativeQuery() is allowed.");
					else
					{
						String newStr = ((Expression)functionCall.getFrom().getFunction().getArguments().get(0)).getValue().render("");
						batchItem = new BatchItem(newStr, null, StatementKind.SELECT);
						options.setBatchItem(batchItem);
					}
				}
			}
			
		}
		
		return batchItem;
   }

   // Reads the column encryption key rows returned by sp_describe_parameter_encryption.
   private void collectCekEntries(TdsResultSet reader, List<ColumnEncryptionKeyEntry> metadataEntries) throws Exception
   {
      // One CekMetadataProvider serves every row of this result.
      CekMetadataProvider metadataProvider = new CekMetadataProvider();
      while(reader.next())
      {
          int ordinal = ((Integer) reader.getObject(0, Types.INTEGER)).intValue(); //Ordinal
          int databaseId = (Integer) reader.getObject(1, Types.INTEGER); //Database Id
          int cekId = (Integer) reader.getObject(2, Types.INTEGER); //Cek Id
          int cekVersion = (Integer) reader.getObject(3, Types.INTEGER); //Cek Version
          byte[] cekMetadataVersion = (byte[]) reader.getObject(4, -2); //Cek Metadata Version
          byte[] encryptedCek = (byte[]) reader.getObject(5, -2); //Encrypted Cek
          String algorithm = (String) reader.getObject(6, Types.VARCHAR); // Algorithm
          String providerName  = (String) reader.getObject(7, Types.VARCHAR); // Provider Name
          String keyPath  = (String) reader.getObject(8, Types.VARCHAR); // Key Path
          ((Boolean) reader.getObject(9, Types.BOOLEAN)).booleanValue();
          reader.readColumn(10);

          ColumnEncryptionKeyEntry entry = TdsCodec.createCekEntry(metadataProvider, encryptedCek, algorithm, providerName, keyPath, databaseId, cekId, cekVersion, cekMetadataVersion);
          // Ordinals are 1-based. With two entries stored, ordinal 3 is appended; an ordinal
          // already present replaces its entry only when that entry has no encryption key.
          if (metadataEntries.size() < ordinal)
              metadataEntries.add(entry);
          else if (metadataEntries.get(ordinal - 1).encryptionKey == null)
              metadataEntries.set(ordinal - 1, entry);
      }
   }

   // Reads the parameter rows returned by sp_describe_parameter_encryption.
   private void readParameterEntries(TdsResultSet reader, List<ParameterEncryptionEntry> paramEncryptionEntries, List<ColumnEncryptionKeyEntry> metadataEntries) throws Exception
   {
      while(reader.next())
      {
          int ordinal = (Integer) reader.getObject(0, Types.INTEGER); //Ordinal
          String paramName  = (String) reader.getObject(1, Types.VARCHAR); // Parameter Name
          byte encryptionType = (Byte) reader.getObject(2, Types.TINYINT);  //Encryption Type
          byte encryptionAlgorithm = (Byte) reader.getObject(3, Types.TINYINT);  //Encryption Algorithm
          int cekOrdinal = (Integer) reader.getObject(4, Types.INTEGER); //Cek Ordinal.
          byte normalizationRule = (Byte) reader.getObject(5, Types.TINYINT);  //Normalization Rule

          // Only parameters whose CEK ordinal is above 0 get an entry. The ordinal indexes the key
          // list 1-based, so ordinal 2 takes metadataEntries.get(1).
          if(cekOrdinal > 0)
          {
              ParameterEncryptionEntry paramEntry = new ParameterEncryptionEntry(ordinal, paramName, encryptionType, encryptionAlgorithm, normalizationRule, 
            		  metadataEntries.get(cekOrdinal - 1));
              paramEncryptionEntries.add(paramEntry);
          }
      }
   }

   @Override
   public void flush() throws Exception {
      // An open active connection is tested directly. Otherwise a temporary "-sub" connection is
      // opened, tested and closed in the finally block, leaving activeConnection untouched.
      ConnectionHandle hConnection = this.activeConnection;
      if (hConnection != null && hConnection.isOpen()) {
         this.testConnection(hConnection);
      } else {
         ConnectionHandle mainConnection = null;

         try {
            mainConnection = this.createConnection(this.settings.getName() + "-sub");
            this.testConnection(mainConnection);
         } finally {
            if (mainConnection != null) {
               mainConnection.close();
            }

         }

      }
   }

   @Override
   public void commit() throws Exception {
      
      // AzureAD with initiateoauth OFF and no access token returns without connecting, so
      // activeConnection and the delegate keep their earlier values.
      if(TextUtil.equalsIgnoreCase("AzureAD", this.settings.getProperty("authscheme"))) {
         String initiateOAuth = this.settings.getProperty("initiateoauth");
         String accessToken = this.settings.getProperty("oauthaccesstoken");
         if(TextUtil.equalsIgnoreCase(initiateOAuth, "OFF") && TextUtil.isNullOrEmpty(accessToken)) {
            return;
         }
      }
      
      this.addManagedIdentityResource();
      // Each call opens a new connection and makes it the active one.
      this.activeConnection = this.createConnection(this.settings.getName());
      if (!this.settings.getAutoCommit()) {
         this.activeConnection.setAutoCommit(false);
      }
      if (!TextUtil.isNullOrEmpty(this.activeConnection.getSettings().database)) {
         // The database from the session's login settings is written back into the Database
         // property.
         this.settings.setProperty("Database", this.activeConnection.getSettings().database);
      }

      // The factory is built once, unless one was supplied earlier through setConnectionFactory.
      if (this.connectionFactory == null) {
         this.connectionFactory = new ReaderFactory(this.settings);
      }

      this.delegate = this.connectionFactory.createReader(this.activeConnection);
   }

   @Override
   public void rollback() throws Exception {
      // This closes the active connection itself; disconnect is what calls rollback on the handle.
      this.activeConnection.close();
   }

   @Override
   public LoginSettings getSessionSettings() throws Exception {
      return this.getActiveConnection().getSettings();
   }

   @Override
   public MetadataConnection unwrap() throws Exception {
      return this.parent;
   }

   @Override
   public void releaseStatement(StatementHandle hStatement) throws Exception {
      if (hStatement instanceof SynapseStatement) {
         ((SynapseStatement)hStatement).release();
      }

   }

   /**
    * Opens the main connection under the settings' name on first use and keeps it; metadata and
    * session calls all reach the connection through here.
    */
   ConnectionHandle getActiveConnection() throws Exception {
      return this.activeConnection != null ? this.activeConnection : (this.activeConnection = this.createConnection(this.settings.getName()));
   }

   private ConnectionHandle createConnection(String connectionId) throws Exception {
      LoginSettings definedSettings = this.getProperties();
      // The packet size must lie between 4096 and 32767 inclusive; for example 512 throws
      // PropertyException before any connection is opened.
      if (definedSettings.maxTdsPacketSize >= 4096 && definedSettings.maxTdsPacketSize <= 32767) {
         RedirectingConnection hConnection = new RedirectingConnection(this.settings, this.settings.getLogger(), definedSettings, connectionId, this);
         // The observer from setProperty, which may be null, is attached before open.
         hConnection.setObserver(this.sessionHelper);
         hConnection.open();
         return hConnection;
      } else {
         throw new PropertyException("Connection", "Invalid Property Value For MaxTDSPacketSize", null);
      }
   }

   /**
    * Only Task targets are kept, and they serve as the observer for connections opened afterwards.
    */
   public void setProperty(Object target) {
      if (target instanceof Task) {
         this.sessionHelper = (Task)target;
      }

   }

   private LoginSettings getProperties() throws Exception {
      // Parsed once; selectDatabase updates the cached object in place rather than re-parsing.
      if (this.propertyCache == null) {
         this.propertyCache = LoginSettings.fromProperties(this.settings);
      }

      return this.propertyCache;
   }

   private void testConnection(ConnectionHandle connection) throws Exception {
      ReplyReader parser = null;

      try {
         // If the version query returns no row, the check fails, and every failure is rethrown as
         // "Test connection failed" carrying the original message.
         String query = "select @@version";
         parser = (new RawBatchEntry(connection.getSession(), connection.getOptions(), query)).execute();
         if (!parser.next()) {
            throw new Exception("Check version failed.");
         }

         String version = (String)parser.getValue(0);
         if (this.settings != null && this.settings.getLogger() != null) {
            this.settings.getLogger().log(2, "[Connection: " + this.settings.getName() + "]", "Connection tested successfully, version: " + version);
         }
      } catch (Exception e) {
         throw new Exception("Test connection failed, error: " + TextUtil.getMessage(e));
      } finally {
         if (parser != null) {
            parser.close();
         }

      }

   }

   @Override
   public void addBatchItem(StatementHandle handle, BatchItem item) throws Exception {
      // This method and getUpdateCounts need an open active connection. The other batch methods
      // just do nothing, or return empty values, while no delegate exists.
      this.checkOpen(this.activeConnection);
      if (this.delegate != null) {
         this.delegate.addBatchItem(handle, item);
      }

   }

   @Override
   public void addBatchItem(StatementHandle handle, BatchItem item, ParameterList parameters) throws Exception {
      if (this.delegate != null) {
         this.delegate.addBatchItem(handle, item, parameters);
      }

   }

   @Override
   public void flushBatch() throws Exception {
      if (this.delegate != null) {
         this.delegate.flushBatch();
      }

   }

   // clearBatch is the batch's flush; its default, reset, is the connection's reset here
   @Override
   public void clearBatch() throws Exception {
      this.flushBatch();
   }

   @Override
   public int[] getUpdateCounts() throws Exception {
      this.checkOpen(this.activeConnection);
      return this.delegate != null ? this.delegate.getUpdateCounts() : new int[0];
   }

   @Override
   public int getResultCount(int index) {
      return this.delegate != null ? this.delegate.getResultCount(index) : 0;
   }

   @Override
   public Exception getException(int index) {
      return this.delegate != null ? this.delegate.getException(index) : null;
   }

   @Override
   public int getErrorCount() {
      return this.delegate != null ? this.delegate.getErrorCount() : 0;
   }

   void setConnectionFactory(ReaderFactory factory) {
      // Lets a factory be supplied before commit, which builds its own only when none is set.
      this.connectionFactory = factory;
   }
}
