package VelreBex;

/**
 * Runs statements as batches. The batch executors name each member differently (the data connection, the
 * batching decorator, the TDS, bulk-load and COPY operations): the names of one member call each other, and
 * an executor overrides one name of each.
 */
public interface BatchExecutor
{
    default void addBatchItem(StatementHandle handle, BatchItem item) throws Exception { addBatch(handle, item); }

    default void addBatch(StatementHandle handle, BatchItem item) throws Exception { addStatement(handle, item); }

    default void addStatement(StatementHandle handle, BatchItem item) throws Exception { addBatchItem(handle, item); }

    default void addBatchItem(StatementHandle handle, BatchItem item, ParameterList parameters) throws Exception { addBatchWithParams(handle, item, parameters); }

    default void addBatchWithParams(StatementHandle handle, BatchItem item, ParameterList parameters) throws Exception { addPreparedStatement(handle, item, parameters); }

    default void addPreparedStatement(StatementHandle handle, BatchItem item, ParameterList parameters) throws Exception { addRow(handle, item, parameters); }

    default void addRow(StatementHandle handle, BatchItem item, ParameterList parameters) throws Exception { addBatchItem(handle, item, parameters); }

    /** Drops the statements added so far. */
    default void flushBatch() throws Exception { clearBatch(); }

    default void clearBatch() throws Exception { reset(); }

    default void reset() throws Exception { flushBatch(); }

    /** Runs the batch; the update count of each statement. */
    default int[] getUpdateCounts() throws Exception { return executeBatch(); }

    default int[] executeBatch() throws Exception { return execute(); }

    default int[] execute() throws Exception { return getUpdateCounts(); }

    default int getResultCount(int index) { return getUpdateCount(index); }

    default int getUpdateCount(int index) { return getRowStatus(index); }

    default int getRowStatus(int index) { return getResultCount(index); }

    default Exception getException(int index) { return getBatchException(index); }

    default Exception getBatchException(int index) { return getError(index); }

    default Exception getError(int index) { return getRowException(index); }

    default Exception getRowException(int index) { return getException(index); }

    /** How many statements the batch holds. */
    default int getErrorCount() { return getBatchSize(); }

    default int getBatchSize() { return size(); }

    default int size() { return getCount(); }

    default int getCount() { return getRowCount(); }

    default int getRowCount() { return getErrorCount(); }
}
