/*
 * Gathers INSERT statements into batches for a bulk-copy executor and runs them. The batches hold
 * either raw SQL text or parameter rows of one prepared INSERT, never both. addStatement and
 * addPreparedStatement count every added row in rowCount and start a new batch entry each
 * batchSize rows. execute sizes updateCounts and errors to rowCount, then drains each batch's
 * ResultStream in turn, filling both arrays through the shared resultIndex. reset clears batches,
 * counts and results for reuse, but table and columns survive it.
 */
package VelreBex;

import java.util.ArrayList;

final class BcpBatchOperation implements BatchExecutor {
  private final ConnectionContext connection;
  private final ChunkedChannel session;
  private final ConnectionSettings options;
  private final int batchSize;
  private BatchItem preparedStatement;
  private ArrayList<PreparedBatchEntry> preparedBatches;
  private ArrayList<RawBatchEntry> sqlBatches;
  private int rowCount;
  private TableRef table;
  private ColumnInfo[] columns;
  private int[] updateCounts;
  private Exception[] errors;
  private int resultIndex;

  public BcpBatchOperation(ConnectionContext connection, ChunkedChannel session, ConnectionSettings options) {
    this.connection = connection;
    this.session = session;
    this.options = options;
    batchSize = this.options.getSettings().batchSize;
  }

  @Override
  public void addStatement(StatementHandle handle, BatchItem statement) throws Exception {
    if (statement.getType() != StatementType.INSERT) {
      throw new BatchModeException("BCP batch mode only supports INSERT statement.");
    }

    // A prepared INSERT already added puts this object in prepared mode, so raw text is refused
    // until reset.
    if (preparedStatement != null) {
      throw new RemoteException("TDSBatchOperationImpl", "prepare mode not allow mixed SQL");
    }
    if (sqlBatches == null) {
      sqlBatches = new ArrayList<RawBatchEntry>();
      RawBatchEntry batch = new RawBatchEntry(session, options, statement.getStatement() + "");
      sqlBatches.add(batch);
    }
    else if (batchSize > 0 && rowCount % batchSize == 0) {
      RawBatchEntry batch = new RawBatchEntry(session, options, statement.getStatement() + "");
      sqlBatches.add(batch);
    }
    else {
      RawBatchEntry batch = sqlBatches.get(sqlBatches.size() - 1);
      batch.add(statement.getStatement() + "", true);
    }

    rowCount++;
  }

  @Override
  public void addPreparedStatement(StatementHandle handle, BatchItem statement, ParameterList parameters) throws Exception {
    if (statement.getType() != StatementType.INSERT) {
      throw new BatchModeException("BCP batch mode only supports INSERT statement.");
    }

    // Column metadata is cached per table and reloaded only when the table name differs as judged
    // by sameText.
    if (table == null || !ExceptionFormatter.sameText(table.getName(), statement.getStatement().getTable().getName())) {
      table = statement.getStatement().getTable();
      columns = null;
    }

    if (columns == null) {
      columns = loadColumns();
    }

    // The mode check comes after the column load, so a refused call can still have replaced table
    // and columns.
    if (sqlBatches != null) {
      throw new RemoteException("TDSBatchOperationImpl", "mixed SQL mode not allow prepare param");
    }

    if (preparedStatement != null) {
      // A different statement object clears preparedStatement, which forces the branch below to
      // open a new entry built for that statement's column list.
      if (preparedStatement != statement) {
        preparedStatement = null;
      }
    }

    // The parameters are copied into a plain array, one row for the entry.
    Parameter[] p = new Parameter[parameters.size()];
    for (int i = 0; i < parameters.size(); i++) {
      p[i] = parameters.get(i);
    }

    if (preparedBatches == null) {
      preparedStatement = statement;
      preparedBatches = new ArrayList<PreparedBatchEntry>();

      PreparedBatchEntry batch = new PreparedBatchEntry(session, options, table, insertedColumns(statement), new ArrayList<>());

      batch.add(p);

      preparedBatches.add(batch);
    }
    else if (preparedStatement == null || batchSize > 0 && rowCount % batchSize == 0) {
      preparedStatement = statement;
      PreparedBatchEntry batch = new PreparedBatchEntry(session, options, table, insertedColumns(statement), new ArrayList<>());

      batch.add(p);
      preparedBatches.add(batch);
    }
    else {
      PreparedBatchEntry batch = preparedBatches.get(preparedBatches.size() - 1);
      batch.add(p);
    }

    rowCount++;
  }

  @Override
  public void reset() throws Exception {
    preparedStatement = null;
    preparedBatches = null;
    sqlBatches = null;
    rowCount = 0;
    resultIndex = 0;
    updateCounts = null;
    errors = null;
  }

  @Override
  public int[] execute() throws Exception {
    // Results are stored by position in the order rows were added, so each result a stream yields
    // is taken to belong to the next row.
    updateCounts = new int[rowCount];
    errors = new Exception[rowCount];
    // preparedStatement is set by the first prepared add and cleared only by reset, so it marks
    // prepared mode here.
    if (preparedStatement != null && preparedBatches != null) {
      for (PreparedBatchEntry batch : preparedBatches) {
        collectResults((ResultStream) batch.getResults());
      }
    }
    else if (sqlBatches != null) {
      for (RawBatchEntry batch : sqlBatches) {
        collectResults(batch.execute());
      }
    }

    return updateCounts;
  }

  @Override
  public int getUpdateCount(int index) {
    // Valid only after execute, for indexes 0 to getCount() - 1; a row that failed keeps 0 here.
    return updateCounts[index];
  }

  @Override
  public Exception getError(int index) {
    return errors[index];
  }

  @Override
  public int getCount() {
    return rowCount;
  }

  private ColumnInfo[] loadColumns() throws Exception {
    String catalog = connection.getCatalog();
    String schema = connection.getSchema();
    String tableName = table.getName();
    return connection.getColumns(catalog, schema, tableName);
  }

  // The table's columns the INSERT names, in its order; all of them when it names none.
  private ColumnInfo[] insertedColumns(BatchItem statement) {
    ExprList columnList = statement.getStatement().getColumnList();
    if (columnList.isEmpty()) {
      return columns;
    }
    // columnIndexes maps each named column to its position in columns.
    int[] indexes = CopyBatchOperation.columnIndexes(columns, columnList);
    ColumnInfo[] inserted = new ColumnInfo[indexes.length];
    for (int i = 0; i < indexes.length; i++) {
      inserted[i] = columns[indexes[i]];
    }
    return inserted;
  }

  /**
   * Each item in the stream fills the next row's error or update count, never both; the stream is
   * closed even if reading it throws.
   */
  private void collectResults(ResultStream result) throws Exception {
    try {
      while (result.hasMore()) {
        if (result.isError()) {
          errors[resultIndex++] = new RemoteException("TDSBatchOperationImpl", result.getErrorMessage());
        }
        else {
          updateCounts[resultIndex++] = result.getUpdateCount();
        }
      }
    }
    finally {
      result.close();
    }
  }
}
