package VelreBex;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of the public Statement: it sends the SQL text as it is to the connection's data connection
 * and reads its results one after the other, a result set or an update count each.
 */
public abstract class AbstractStatement implements Statement, BatchStatement
{
  private final AbstractConnection connection;
  private final int kind;
  private final int resultSetType;
  private final int resultSetConcurrency;
  private final int resultSetHoldability;
  private final List<String> batch = new ArrayList<String>();
  private final List<ParameterList> batchParameters = new ArrayList<ParameterList>();

  private StatementHandle handle;
  private Cursor cursor;
  private AbstractResultSet resultSet;
  private int updateCount = -1;
  private GeneratedKeys generatedKeys;
  private boolean closed;
  private boolean closeOnCompletion;
  private boolean poolable;
  private int maxRows;
  private int maxFieldSize;
  private int fetchSize;
  private int queryTimeout;

  /**
   * @param kind the command type the statement's SQL goes to the data connection with
   */
  public AbstractStatement(AbstractConnection connection, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    this.connection = connection;
    this.kind = kind;
    this.resultSetType = resultSetType;
    this.resultSetConcurrency = resultSetConcurrency;
    this.resultSetHoldability = resultSetHoldability;
  }

  @Override
  public boolean execute(String sql) throws SQLException
  {
    return execute(sql, null, null);
  }

  /**
   * Runs the SQL text with its parameters (null for none). keys names the generated keys to keep of an INSERT:
   * null for none, RETURN_GENERATED_KEYS for the identity column, or an int[] of column indexes or a String[] of names.
   */
  protected boolean execute(String sql, ParameterList parameters, Object keys) throws SQLException
  {
    checkOpen();
    release();
    SqlConnection dataConnection = connection.getDataConnection();
    if (dataConnection == null)
    {
      throw SqlExceptions.newSqlException("The connection is closed.");
    }
    try
    {
      handle = dataConnection.createStatement(sql, kind);
      cursor = dataConnection.executeQuery(handle, parameters, 0);
      if (keys != null && !cursor.isResultSet()) generatedKeys = new GeneratedKeys(cursor, keys);
      return readResult();
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
  }

  /** The results of the last execution (null before one). */
  protected Cursor getCursor()
  {
    return cursor;
  }

  // The current result: a result set, or an update count.
  private boolean readResult() throws Exception
  {
    if (cursor.isResultSet())
    {
      updateCount = -1;
      resultSet = connection.createClassFactory().createResultSet(cursor, connection);
      resultSet.setStatement(this, maxRows);
      return true;
    }
    // a statement that changes no rows (DDL) counts 0, as JDBC says
    updateCount = Math.max(cursor.getUpdateCount(), 0);
    return false;
  }

  @Override
  public ResultSet executeQuery(String sql) throws SQLException
  {
    return executeQuery(sql, null);
  }

  protected ResultSet executeQuery(String sql, ParameterList parameters) throws SQLException
  {
    if (!execute(sql, parameters, null))
    {
      throw SqlExceptions.newSqlException("The statement did not return a result set.");
    }
    return resultSet;
  }

  @Override
  public int executeUpdate(String sql) throws SQLException
  {
    return executeUpdate(sql, null, null);
  }

  protected int executeUpdate(String sql, ParameterList parameters, Object keys) throws SQLException
  {
    if (execute(sql, parameters, keys))
    {
      throw SqlExceptions.newSqlException("The statement returned a result set; use executeQuery.");
    }
    return updateCount;
  }

  @Override
  public ResultSet getResultSet() throws SQLException
  {
    checkOpen();
    return resultSet;
  }

  @Override
  public int getUpdateCount() throws SQLException
  {
    checkOpen();
    return updateCount;
  }

  @Override
  public boolean getMoreResults() throws SQLException
  {
    return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
  }

  @Override
  public boolean getMoreResults(int current) throws SQLException
  {
    checkOpen();
    if (current != Statement.CLOSE_CURRENT_RESULT)
    {
      throw new SQLFeatureNotSupportedException("Only CLOSE_CURRENT_RESULT is supported.");
    }
    closeResultSet();
    updateCount = -1;
    try
    {
      return cursor != null && cursor.nextResult() && readResult();
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
  }

  @Override
  public void close() throws SQLException
  {
    if (!closed)
    {
      try
      {
        release();
      }
      finally
      {
        closed = true;
      }
    }
  }

  // Closes the results and releases the statement of the last execution.
  private void release() throws SQLException
  {
    closeResultSet();
    updateCount = -1;
    generatedKeys = null;
    try
    {
      if (cursor != null) cursor.close();
      SqlConnection dataConnection = connection.getDataConnection();
      if (handle != null && dataConnection != null) dataConnection.releaseStatement(handle);
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
    finally
    {
      cursor = null;
      handle = null;
    }
  }

  private void closeResultSet() throws SQLException
  {
    if (resultSet != null)
    {
      AbstractResultSet current = resultSet;
      resultSet = null;
      current.close();
    }
  }

  /** Called by the result set when it closes. */
  void resultSetClosed(AbstractResultSet closedResultSet) throws SQLException
  {
    if (closedResultSet == resultSet)
    {
      resultSet = null;
      if (closeOnCompletion) close();
    }
  }

  protected void checkOpen() throws SQLException
  {
    if (closed)
    {
      throw SqlExceptions.newSqlException("The statement is closed.");
    }
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return closed;
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    return (Connection) connection;
  }

  @Override
  public void addBatch(String sql) throws SQLException
  {
    addBatch(sql, null);
  }

  /** Adds the SQL text with its parameters (null for none) to the batch. */
  protected void addBatch(String sql, ParameterList parameters) throws SQLException
  {
    checkOpen();
    batch.add(sql);
    batchParameters.add(parameters);
  }

  @Override
  public void clearBatch() throws SQLException
  {
    batch.clear();
    batchParameters.clear();
  }

  /**
   * Runs the statements added as a batch of the connection's data connection (BatchOperationMode chooses how).
   * Each statement's update count; when some failed, a BatchUpdateException with the counts of the others and
   * EXECUTE_FAILED for those.
   */
  @Override
  public int[] executeBatch() throws SQLException
  {
    checkOpen();
    release();
    SqlConnection dataConnection = connection.getDataConnection();
    if (dataConnection == null)
    {
      throw SqlExceptions.newSqlException("The connection is closed.");
    }
    try
    {
      BatchExecutor executor = dataConnection.getBatchExecutor();
      executor.flushBatch();
      BatchItem item = null;
      for (int i = 0; i < batch.size(); i++)
      {
        // the rows of one prepared statement are one item
        if (item == null || !item.getSql().equals(batch.get(i))) item = BatchItem.fromText(batch.get(i));
        if (batchParameters.get(i) == null) executor.addBatchItem(null, item);
        else executor.addBatchItem(null, item, batchParameters.get(i));
      }
      int[] counts = executor.getUpdateCounts();
      SQLException error = null;
      for (int i = 0; i < counts.length; i++)
      {
        Exception e = executor.getException(i);
        if (e != null)
        {
          counts[i] = EXECUTE_FAILED;
          if (error == null) error = SqlExceptions.toSqlException(e);
        }
      }
      if (error != null)
      {
        throw new BatchUpdateException(error.getMessage(), error.getSQLState(), error.getErrorCode(), counts, error);
      }
      return counts;
    }
    catch (BatchUpdateException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
    finally
    {
      clearBatch();
    }
  }

  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    return null;
  }

  @Override
  public void clearWarnings() throws SQLException
  {
  }

  @Override
  public int getMaxRows() throws SQLException
  {
    return maxRows;
  }

  @Override
  public void setMaxRows(int max) throws SQLException
  {
    if (max < 0) throw SqlExceptions.newSqlException("The maximum number of rows cannot be negative.");
    maxRows = max;
  }

  @Override
  public int getMaxFieldSize() throws SQLException
  {
    return maxFieldSize;
  }

  @Override
  public void setMaxFieldSize(int max) throws SQLException
  {
    maxFieldSize = max;
  }

  @Override
  public int getFetchSize() throws SQLException
  {
    return fetchSize;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException
  {
    fetchSize = rows;
  }

  @Override
  public int getFetchDirection() throws SQLException
  {
    return ResultSet.FETCH_FORWARD;
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException
  {
    if (direction != ResultSet.FETCH_FORWARD) throw new SQLFeatureNotSupportedException("Only FETCH_FORWARD is supported.");
  }

  @Override
  public int getQueryTimeout() throws SQLException
  {
    return queryTimeout;
  }

  @Override
  public void setQueryTimeout(int seconds) throws SQLException
  {
    queryTimeout = seconds;
  }

  @Override
  public void setEscapeProcessing(boolean enable) throws SQLException
  {
  }

  @Override
  public int getResultSetType() throws SQLException
  {
    return resultSetType;
  }

  @Override
  public int getResultSetConcurrency() throws SQLException
  {
    return resultSetConcurrency;
  }

  @Override
  public int getResultSetHoldability() throws SQLException
  {
    return resultSetHoldability;
  }

  @Override
  public boolean isPoolable() throws SQLException
  {
    return poolable;
  }

  @Override
  public void setPoolable(boolean poolable) throws SQLException
  {
    this.poolable = poolable;
  }

  @Override
  public void closeOnCompletion() throws SQLException
  {
    closeOnCompletion = true;
  }

  @Override
  public boolean isCloseOnCompletion() throws SQLException
  {
    return closeOnCompletion;
  }

  @Override
  public void cancel() throws SQLException
  {
    throw new SQLFeatureNotSupportedException("cancel is not supported.");
  }

  @Override
  public void setCursorName(String name) throws SQLException
  {
    throw new SQLFeatureNotSupportedException("Named cursors are not supported.");
  }

  /** The keys the last INSERT generated, of the columns its execution asked for; no rows when there are none. */
  @Override
  public ResultSet getGeneratedKeys() throws SQLException
  {
    checkOpen();
    try
    {
      AbstractResultSet keys = connection.createClassFactory().createResultSet(
          generatedKeys != null ? generatedKeys : new GeneratedKeys(null, null), connection);
      keys.setStatement(this, 0);
      return keys;
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
  }

  @Override
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
  {
    return execute(sql, null, keys(autoGeneratedKeys));
  }

  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException
  {
    return execute(sql, null, columnIndexes);
  }

  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException
  {
    return execute(sql, null, columnNames);
  }

  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
  {
    return executeUpdate(sql, null, keys(autoGeneratedKeys));
  }

  @Override
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
  {
    return executeUpdate(sql, null, columnIndexes);
  }

  @Override
  public int executeUpdate(String sql, String[] columnNames) throws SQLException
  {
    return executeUpdate(sql, null, columnNames);
  }

  /** The keys argument of execute for an autoGeneratedKeys flag. */
  protected static Object keys(int autoGeneratedKeys)
  {
    return autoGeneratedKeys == Statement.RETURN_GENERATED_KEYS ? Integer.valueOf(autoGeneratedKeys) : null;
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this)) return iface.cast(this);
    throw SqlExceptions.newSqlException("The statement is not a " + iface.getName() + ".");
  }
}
