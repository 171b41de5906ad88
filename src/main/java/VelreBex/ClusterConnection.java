/*
 * Wraps a MetadataConnection delegate and adds one recovery attempt around its calls when a
 * ClusterFailover was given. Most methods call the delegate; on an exception they ask
 * failover.handleFailure(ex, delegate), and if it returns true they roll back, usually commit, and
 * repeat the call once, otherwise they rethrow. A failure in the repeated call or the recovery
 * steps propagates unhandled. Statement calls build a fresh statement through createStatement
 * before retrying, and run lets the failover decide whether the attached DataConnection is
 * disconnected.
 */
package VelreBex;

public class ClusterConnection implements ExtendedConnection, MetadataConnection, Task
{
  /**
   * Every call is forwarded here; only createStatement, rollback and the failover branch of close
   * check it for null.
   */
  private MetadataConnection delegate;
  /**
   * Null when the policy given to the constructor is not a ClusterFailover; the wrappers then do
   * no recovery and run disconnects any set data connection.
   */
  private ClusterFailover failover;
  /**
   * Set only through setDataConnection and used only by run.
   */
  private DataConnection dataConnection;
  
  public ClusterConnection(FailoverPolicy failover, MetadataConnection delegate){
    this.delegate = delegate;
    if(failover instanceof ClusterFailover){
      this.failover = (ClusterFailover)failover;
    }
  }
  
  /**
   * Keeps the given object as the data connection if it is one.
   * @param conn the data connection
   */
  public void setDataConnection(Object conn){
    // An object of another type leaves any earlier data connection in place.
    if(conn instanceof DataConnection) {
      dataConnection = (DataConnection)conn;
    }
  }
  
  /**
   * Disconnects the data connection unless the failover handles the unavailable node.
   */
  @Override
  public void run(){
    if(dataConnection != null){
      // The error is built here, not thrown, and passed to handleFailure; a true result keeps the
      // data connection open, and with no failover it is always disconnected.
      DriverException disconnectError = new DriverException("ClusterConnection", "Connection disconnected, reason: fireUnavailable");
      if(failover == null || !failover.handleFailure(disconnectError, delegate))
      {
        try
        {
          dataConnection.disconnect();
        }
        catch(Exception ex)
        {
          // A failed disconnect is logged at level 2 when a logger exists and is otherwise
          // dropped, so it never escapes run.
          if(failover != null && failover.getLogger() != null){
            failover.getLogger().log(2, "[ClusterDataContext]", "Failed to disconnect the DataConnection, error: " + ExceptionFormatter.format(ex));
          }
        }
      }
    }
  }
  
  /**
   * Returns the delegate MetadataConnection object
   */
  @Override
  public MetadataConnection unwrap() throws Exception
  {
    // Calls made on the returned object bypass this wrapper's recovery.
    return delegate;
  }
  
  @Override
  public boolean isOpen() throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.isOpen();
      }
      catch(Exception ex)
      {
        // The recovery shared by the metadata wrappers: on a handled failure, roll back and commit
        // on the delegate, then repeat the call once; an unhandled failure is rethrown to the
        // caller.
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.isOpen();
        }
        
        throw ex;
      }
    }else{
      return delegate.isOpen();
    }
  }
  
  @Override
  public NameValueList[] getCatalogs() throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.getCatalogs();
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.getCatalogs();
        }
        
        throw ex;
      }
    }else{
      return delegate.getCatalogs();
    }
  }
  
  @Override
  public SchemaInfo[] getSchemas(String catalog) throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.getSchemas(catalog);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.getSchemas(catalog);
        }
        
        throw ex;
      }
    }else{
      return delegate.getSchemas(catalog);
    }
  }
  
  @Override
  public ProcedureInfo[] getTablesByTypes(String catalog, String schema, String tableNameMask, String tableTypeNames[]) throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.getTablesByTypes(catalog, schema, tableNameMask, tableTypeNames);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.getTablesByTypes(catalog, schema, tableNameMask, tableTypeNames);
        }
        
        throw ex;
      }
    }else{
      return delegate.getTablesByTypes(catalog, schema, tableNameMask, tableTypeNames);
    }
  }
  
  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String tableNameMask, String columnNameMask) throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.getColumns(catalog, schema, tableNameMask, columnNameMask);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.getColumns(catalog, schema, tableNameMask, columnNameMask);
        }
        
        throw ex;
      }
    }else{
      return delegate.getColumns(catalog, schema, tableNameMask, columnNameMask);
    }
  }
  
  @Override
  public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String tableNameMask) throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.getForeignKeys(catalog, schema, tableNameMask);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.getForeignKeys(catalog, schema, tableNameMask);
        }
        
        throw ex;
      }
    }else{
      return delegate.getForeignKeys(catalog, schema, tableNameMask);
    }
  }
  
  @Override
  public StatisticInfo[] getStatistics(String catalog, String schema, String tableNameMask) throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.getStatistics(catalog, schema, tableNameMask);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.getStatistics(catalog, schema, tableNameMask);
        }
        
        throw ex;
      }
    }else{
      return delegate.getStatistics(catalog, schema, tableNameMask);
    }
  }
  
  @Override
  public PrivilegeInfo[] getPrivileges(String catalog, String schema, String tablename) throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.getPrivileges(catalog, schema, tablename);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.getPrivileges(catalog, schema, tablename);
        }
        
        throw ex;
      }
    }else{
      return delegate.getPrivileges(catalog, schema, tablename);
    }
  }
  
  @Override
  public StatementHandle createStatement(StatementOptions options) throws Exception
  {
    // Unlike the other wrappers this tests the delegate rather than the failover, returning null
    // with no delegate and simply rethrowing when there is no failover.
    if(delegate != null){
      try
      {
        return delegate.createStatement(options);
      }
      catch(Exception ex)
      {
        if(failover != null && failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.createStatement(options);
        }
        
        throw ex;
      }
    }else{
      return null;
    }
  }
  
  @Override
  public ResultMetadata fetchResult(StatementHandle sh) throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.fetchResult(sh);
      }
      catch(Exception ex)
      {
        // The old handle is closed and a new one made from its options through this class's
        // createStatement, which has its own recovery; the fetch is repeated on the new handle
        // only.
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          sh.close();
          StatementHandle stmt = createStatement(sh.getOptions());
          return delegate.fetchResult(stmt);
        }
        
        throw ex;
      }
    }else{
      return delegate.fetchResult(sh);
    }
  }
  
  @Override
  public QueryResult executeQuery(StatementHandle stmt, ParameterList plist, int statementtype) throws Exception
  {
    if(failover != null){
      try
      {
        return (QueryResult) delegate.executeQuery(stmt, plist, statementtype);
      }
      catch(Exception ex)
      {
        // As in fetchResult the statement is replaced, but the original exception is rethrown when
        // the delegate is still not open after the rollback and commit, before any new statement
        // is made.
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          stmt.close();
          if(!delegate.isOpen()){
            throw ex;
          }
          StatementHandle newStmt = createStatement(stmt.getOptions());
          return (QueryResult) delegate.executeQuery(newStmt, plist, statementtype);
        }
        
        throw ex;
      }
    }else{
      return (QueryResult) delegate.executeQuery(stmt, plist, statementtype);
    }
  }
  
  @Override
  public void begin() throws Exception
  {
    if(failover != null){
      try
      {
        delegate.begin();
      }
      catch(Exception ex)
      {
        // begin only rolls back before retrying, with no commit in between.
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.begin();
        }else{
          throw ex;
        }
      }
    }else{
      delegate.begin();
    }
  }
  
  @Override
  public void commit() throws Exception
  {
    if(failover != null){
      try
      {
        delegate.commit();
      }
      catch(Exception ex)
      {
        // Recovery here is a rollback followed by one more commit.
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
        }else{
          throw ex;
        }
      }
    }else{
      delegate.commit();
    }
  }
  
  @Override
  public void rollback() throws Exception
  {
    // No recovery here, and a failure goes straight to the caller.
    if(delegate != null){
      delegate.rollback();
    }
  }
  
  @Override
  public void close() throws Exception
  {
    if(failover != null){
      try
      {
        if(delegate != null){
          delegate.close();
        }
      }
      catch(Exception ex)
      {
        // A handled failure is followed by a rollback and a second close, with no commit.
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.close();
        }else{
          throw ex;
        }
      }
    }else{
      delegate.close();
    }
  }
  
  @Override
  public void setAutoCommit(boolean mode) throws Exception
  {
    if(failover != null){
      try
      {
        delegate.setAutoCommit(mode);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          delegate.setAutoCommit(mode);
        }else{
          throw ex;
        }
      }
    }else{
      delegate.setAutoCommit(mode);
    }
  }
  
  @Override
  public void reset() throws Exception
  {
    if(failover != null){
      try
      {
        delegate.reset();
      }
      catch(Exception ex)
      {
        // reset is never repeated: a handled failure still gets a rollback and commit, but the
        // original exception is rethrown in both branches.
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          throw ex;
        }else{
          throw ex;
        }
      }
    }else{
      delegate.reset();
    }
  }
  
  @Override
  public void disconnect() throws Exception
  {
    if(failover != null){
      try
      {
        delegate.disconnect();
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          delegate.disconnect();
        }else{
          throw ex;
        }
      }
    }else{
      delegate.disconnect();
    }
  }
  
  @Override
  public void setIsolation(int level) throws Exception
  {
    if(failover != null){
      try
      {
        delegate.setIsolation(level);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate) == true){
          delegate.rollback();
          delegate.commit();
          delegate.setIsolation(level);
        }else{
          throw ex;
        }
      }
    }else{
      delegate.setIsolation(level);
    }
  }
  
  @Override
  public void releaseStatement(StatementHandle stmt) throws Exception
  {
    if(failover != null){
      try
      {
        delegate.releaseStatement(stmt);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          delegate.releaseStatement(stmt);
        }else{
          throw ex;
        }
      }
    }else{
      delegate.releaseStatement(stmt);
    }
  }
  
  @Override
  public void addFiles(String addfiles) throws Exception
  {
    // A delegate that is not an ExtendedConnection, including null, makes this a no-op.
    if(delegate instanceof ExtendedConnection){
      ((ExtendedConnection)delegate).addFiles(addfiles);
    }
  }
  
  @Override
  public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String tableNameMask) throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.getPrimaryKeys(catalog, schema, tableNameMask);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.getPrimaryKeys(catalog, schema, tableNameMask);
        }
        
        throw ex;
      }
    }else{
      return delegate.getPrimaryKeys(catalog, schema, tableNameMask);
    }
  }
  
  @Override
  public IndexInfo[] getIndexes(String catalog, String schema, String tableNameMask, int reqexact) throws Exception
  {
    if(failover != null){
      try
      {
        return delegate.getIndexes(catalog, schema, tableNameMask, reqexact);
      }
      catch(Exception ex)
      {
        if(failover.handleFailure(ex, delegate)){
          delegate.rollback();
          delegate.commit();
          return delegate.getIndexes(catalog, schema, tableNameMask, reqexact);
        }
        
        throw ex;
      }
    }else{
      return delegate.getIndexes(catalog, schema, tableNameMask, reqexact);
    }
  }
}
