/*
 * Batch executor that collects statements in one of two modes that cannot be mixed: raw SQL text,
 * or prepared statements with parameter sets. When batchSize is positive, added statements are
 * split into entries that start at each multiple of batchSize. executeBatch runs the entries in
 * order, and collectResults fills per-statement update counts and errors through one running
 * index. Between batches, reset clears the mode, counters and results.
 */
package VelreBex;

import java.util.ArrayList;

final class TdsBatchOperation implements BatchExecutor {
    private final ConnectionContext connectionContext;
    private final ChunkedChannel channel;
    private final ConnectionSettings settings;
    private int[] updateCounts;
    private Exception[] errors;
    private BatchItem currentQuery;
    private ArrayList<PreparedBatchEntry> preparedBatches;
    private ArrayList<RawBatchEntry> rawBatches;
    /**
     * Statements added since the last reset; it sizes the result arrays and decides where entries
     * split.
     */
    private int count;
    /**
     * Next result slot that collectResults writes; it grows by one per result across all entries.
     */
    private int index;
    private int batchSize;

    public TdsBatchOperation(ConnectionContext connectionContext, ChunkedChannel channel, ConnectionSettings settings) {
        this.connectionContext = connectionContext;
        this.channel = channel;
        this.settings = settings;
        this.batchSize = this.settings.getOptions().batchSize;
    }

    @Override
    public void addStatement(StatementHandle stmt, BatchItem query) throws Exception {
        // Once a prepared query is recorded, raw SQL is refused until reset.
        if (this.currentQuery != null) {
            throw new OperationException("TDSBatchOperationImpl", "prepare mode not allow mixed SQL");
        } else {
            RawBatchEntry rawBatch;
            if (this.rawBatches == null) {
                this.rawBatches = new ArrayList<>();
                rawBatch = new RawBatchEntry(this.channel, this.settings, query.getSql() + "");
                this.rawBatches.add(rawBatch);
            } else if (this.batchSize > 0 && this.count % this.batchSize == 0) {
                rawBatch = new RawBatchEntry(this.channel, this.settings, query.getSql() + "");
                this.rawBatches.add(rawBatch);
            } else {
                rawBatch = this.rawBatches.get(this.rawBatches.size() - 1);
                rawBatch.append(query.getSql() + "", true);
            }

            ++this.count;
        }
    }

    @Override
    public void addPreparedStatement(StatementHandle stmt, BatchItem query, ParameterList params) throws Exception {
        if (this.rawBatches != null) {
            throw new OperationException("TDSBatchOperationImpl", "mixed SQL mode not allow prepare param");
        } else {
            // Statements are compared by reference; a different BatchItem clears currentQuery so
            // the branch below starts a new entry, keeping each entry to a single statement.
            if (this.currentQuery != null && this.currentQuery != query) {
                this.currentQuery = null;
            }

            PreparedBatchEntry preparedBatch;
            if (this.preparedBatches == null) {
                this.currentQuery = query;
                this.preparedBatches = new ArrayList<>();
                preparedBatch = new PreparedBatchEntry(this.channel, this.connectionContext, this.settings, query);
                // Parameter types are taken from the first parameter set of each new entry.
                preparedBatch.setParameterTypes(params);
                preparedBatch.addParameters(params);
                this.preparedBatches.add(preparedBatch);
            } else if (this.currentQuery == null || this.batchSize > 0 && this.count % this.batchSize == 0) {
                this.currentQuery = query;
                preparedBatch = new PreparedBatchEntry(this.channel, this.connectionContext, this.settings, query);
                preparedBatch.setParameterTypes(params);
                preparedBatch.addParameters(params);
                this.preparedBatches.add(preparedBatch);
            } else {
                preparedBatch = this.preparedBatches.get(this.preparedBatches.size() - 1);
                preparedBatch.addParameters(params);
            }

            ++this.count;
        }
    }

    @Override
    public void reset() throws Exception {
        this.currentQuery = null;
        this.preparedBatches = null;
        this.rawBatches = null;
        this.count = 0;
        this.index = 0;
        this.updateCounts = null;
        this.errors = null;
    }

    @Override
    public int[] executeBatch() throws Exception {
        // One slot per added statement; with no statements, both loops below are skipped and an
        // empty array is returned.
        this.updateCounts = new int[this.count];
        this.errors = new Exception[this.count];
        // currentQuery is non-null whenever prepared entries exist, because each path that creates
        // one also sets it.
        if (this.currentQuery != null && this.preparedBatches != null) {
            for (PreparedBatchEntry preparedBatch : this.preparedBatches) {
                this.collectResults(preparedBatch.execute());
            }
        } else if (this.rawBatches != null) {
            for (RawBatchEntry rawBatch : this.rawBatches) {
                this.collectResults(rawBatch.execute());
            }
        }

        return this.updateCounts;
    }

    private void collectResults(ResultStream stream) throws Exception {
        try {
            // Each result fills exactly one slot: a failed statement leaves 0 in updateCounts, and
            // a successful one leaves null in errors.
            while (stream.next()) {
                if (stream.isError()) {
                    this.errors[this.index++] = new OperationException("TDSBatchOperationImpl", stream.getErrorMessage());
                } else {
                    this.updateCounts[this.index++] = stream.getUpdateCount();
                }
            }
        } finally {
            // The stream is closed even when reading a result throws.
            stream.close();
        }
    }

    @Override
    public int getUpdateCount(int index) {
        // Before executeBatch, or after reset, this returns 0 instead of failing; index is not
        // range-checked.
        return this.updateCounts != null ? this.updateCounts[index] : 0;
    }

    @Override
    public Exception getError(int index) {
        // Returns null when no batch has run since the last reset.
        return this.errors != null ? this.errors[index] : null;
    }

    @Override
    public int size() {
        return this.count;
    }
}
