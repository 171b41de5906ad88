package VelreBex;

import java.sql.Types;

/**
 * Virtual table holding one status row per table name. getField reads stored values by position,
 * so the column order matters.
 */
class StatusTable extends VirtualTable
{
    /**
     * The order fixes the indexes used in getField: values[0] is TableName, values[1] is
     * LastModTime, and so on through values[5] for AffectedRows.
     */
    private static ColumnInfo[] columns = {
        new ColumnInfo(1, "", "", "", "", "TableName", null, Types.VARCHAR, 250, -1, -1, false, false, false, true, true, false, false, null, null, null),
        new ColumnInfo(2, "", "", "", "", "LastModTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
        new ColumnInfo(3, "", "", "", "", "LastRunTime", null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
        new ColumnInfo(4, "", "", "", "", "Status", null, Types.VARCHAR, 1, -1, -1, false, false, false, true, true, false, false, null, null, null),
        new ColumnInfo(5, "", "", "", "", "Info", null, Types.VARCHAR, 4000, -1, -1, false, false, false, true, true, false, false, null, null, null),
        new ColumnInfo(6, "", "", "", "", "AffectedRows", null, Types.INTEGER, 11, 10, 0, false, false, false, true, true, false, false, null, null, null) };
    private PropertyBag bag;
    private MetadataConnection connection;
    private ColumnRef ref;
    private SqlStatement statement;
    
    @Override
    public boolean isActive() {
        // Active only while the current thread context is a StatusTable.
        return ThreadContext.getCurrent() instanceof StatusTable;
    }
    
    @Override
    public boolean matches(final ColumnInfo[] array) {
        return sameColumns(StatusTable.columns, array);
    }
    
    /**
     * Returns a new table bound to the arguments; this instance is left unchanged.
     */
    @Override
    public VirtualTable create(final PropertyBag bag, final MetadataConnection connection, final ColumnRef ref, final SqlStatement statement) {
        final StatusTable statusTable = new StatusTable();
        statusTable.bag = bag;
        statusTable.connection = connection;
        statusTable.ref = ref;
        statusTable.statement = statement;
        return statusTable;
    }
    
    @Override
    public void createTable() throws Exception {
        TableOperations.createTable(this.connection, this.ref, false);
    }
    
    @Override
    public ResultCursor lookup(final SelectQuery selectQuery, final String source, final String destination) throws Exception {
        // The table name goes in as parameter @p1, while the column list and qualified name are
        // spliced into the text.
        final String sql = StringUtil.format("SELECT {0} FROM {1} WHERE TableName = @p1", new String[] { this.columnList(StatusTable.columns), this.ref.getQualifiedName() });
        final ParameterList parameters = new ParameterList();
        parameters.add(new Parameter("@p1", Types.VARCHAR, selectQuery.getTable().getName()));
        // Returns null when no row exists for the table; otherwise a one-row cursor tied to this
        // table and query.
        final Object[] row = this.queryRow(this.connection, sql, parameters);
        if (row != null) {
            final ResultCursor resultCursor = new ResultCursor(StatusTable.columns, row);
            resultCursor.setTable(this);
            resultCursor.setQuery(selectQuery);
            return resultCursor;
        }
        return null;
    }
    
    @Override
    public Object getField(final String name, final ResultCursor resultCursor) throws Exception {
        // _id, ReplicateId, Source, Destination and Query are computed from the query and
        // properties, not read from the stored row. Other is always null, and any unknown name
        // throws.
        if (name.equals("_id")) {
            final String source = SqlHelper.getSource(this.bag);
            final String destination = SqlHelper.getDestination(this.bag);
            return SqlHelper.buildId(SqlHelper.getReplicateId(resultCursor.getQuery()), source, destination);
        }
        if (name.equals("ReplicateId")) {
            return SqlHelper.getReplicateId(resultCursor.getQuery());
        }
        if (name.equals("Source")) {
            return SqlHelper.getSource(this.bag);
        }
        if (name.equals("Destination")) {
            return SqlHelper.getDestination(this.bag);
        }
        if (name.equals("Query")) {
            return queryText(resultCursor.getQuery());
        }
        if (name.equals("LastModTime")) {
            return resultCursor.values[1];
        }
        if (name.equals("LastRunTime")) {
            return resultCursor.values[2];
        }
        if (name.equals("Status")) {
            return resultCursor.values[3];
        }
        if (name.equals("Info")) {
            return resultCursor.values[4];
        }
        if (name.equals("AffectedRows")) {
            return resultCursor.values[5];
        }
        if (name.equals("Other")) {
            return null;
        }
        throw new Exception("Unknown status table field.");
    }
    
    /**
     * The column list is cleared on a clone rather than on the caller's query, so the text carries
     * no select list.
     */
    private static String queryText(final SelectQuery selectQuery) throws Exception {
        final SelectQuery copy = (SelectQuery)selectQuery.clone();
        copy.setColumns(new ExprList<Expression2>());
        return SqlHelper.toSql(SqlHelper.toStatement(copy));
    }
}
