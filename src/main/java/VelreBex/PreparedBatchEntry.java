package VelreBex;

import java.util.List;

/**
 * The rows of a prepared statement's batch: each row's parameters are written into the statement as
 * literals, and the statements go to the server as one SQL batch. Made with a table and its columns
 * (BatchOperationMode=BCP), the rows go to the table as a bulk load ({@link BulkLoadRequest}) instead.
 */
class PreparedBatchEntry
{
    private final ChunkedChannel channel;
    private final ConnectionSettings settings;
    private final BatchItem query;
    private final StringBuilder statements = new StringBuilder();
    private int parameterCount = -1;
    private TableRef table;
    private ColumnInfo[] columns;
    private List<Parameter[]> rows;

    PreparedBatchEntry(ChunkedChannel channel, ConnectionContext context, ConnectionSettings settings, BatchItem query)
    {
        this.channel = channel;
        this.settings = settings;
        this.query = query;
    }

    PreparedBatchEntry(ChunkedChannel channel, ConnectionSettings settings, TableRef table, ColumnInfo[] columns, List<Parameter[]> rows)
    {
        this(channel, null, settings, null);
        this.table = table;
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * Fixes the parameters every row of the batch has, as the first row gives them.
     */
    void setParameterTypes(ParameterList parameters)
    {
        this.parameterCount = parameters == null ? 0 : parameters.size();
    }

    void addParameters(ParameterList parameters) throws Exception
    {
        int count = parameters == null ? 0 : parameters.size();
        if (count != parameterCount)
        {
            throw new OperationException("PreparedBatch", "Every row of the batch must have " + parameterCount + " parameters, this one has " + count + ".");
        }
        if (statements.length() > 0) statements.append(';');
        statements.append(new SqlParameterResolver().resolveParameters(query.getSql(), parameters));
    }

    /** Adds a row of the bulk load. */
    void add(Parameter[] row)
    {
        rows.add(row);
    }

    /** Runs the bulk load: a result for each row. */
    ResultStream getResults() throws Exception
    {
        return new BulkLoadRequest(channel, settings, table, columns, rows).execute();
    }

    ResultStream execute() throws Exception
    {
        return new RawBatchEntry(channel, settings, statements.toString()).execute();
    }
}
