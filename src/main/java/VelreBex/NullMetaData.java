/*
 * A MetadataConnection that holds no connection and does nothing. Each catalog, schema, table,
 * column, key, index, statistic and privilege query returns a new zero-length array. Methods that
 * would hand back a wrapped connection, statement, result or metadata return null, and isOpen
 * reports false. Transaction, session and statement-release calls return without effect.
 */
package VelreBex;

class NullMetaData implements MetadataConnection {

    @Override
    public MetadataConnection unwrap() throws Exception {
        // No underlying connection exists, so callers must handle a null result rather than unwrap
        // further.
        return null;
    }

    @Override
    public boolean isOpen() throws Exception {
        return false;
    }

    @Override
    public NameValueList[] getCatalogs() throws Exception {
        // A zero-length array rather than null lets callers loop over the result and simply see no
        // entries; the query methods below follow the same rule.
        return new NameValueList[0];
    }

    @Override
    public SchemaInfo[] getSchemas(String catalogMask) throws Exception {
        return new SchemaInfo[0];
    }

    @Override
    public ProcedureInfo[] getTablesByTypes(String catalog, String schemaPattern, String tablePattern, String[] tableTypes) throws Exception {
        return new ProcedureInfo[0];
    }

    @Override
    public ColumnInfo[] getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern) throws Exception {
        return new ColumnInfo[0];
    }

    @Override
    public PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception {
        return new PrimaryKeyInfo[0];
    }

    @Override
    public IndexInfo[] getIndexes(String catalog, String schema, String table, int unique) throws Exception {
        return new IndexInfo[0];
    }

    @Override
    public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception {
        return new ForeignKeyInfo[0];
    }

    @Override
    public StatisticInfo[] getStatistics(String catalog, String schema, String table) throws Exception {
        return new StatisticInfo[0];
    }

    @Override
    public PrivilegeInfo[] getPrivileges(String catalog, String schema, String table) throws Exception {
        return new PrivilegeInfo[0];
    }

    @Override
    public StatementHandle createStatement(StatementOptions options) throws Exception {
        // No statement is ever created, so fetchResult and executeQuery can only receive a null or
        // foreign handle and also return null.
        return null;
    }

    @Override
    public ResultMetadata fetchResult(StatementHandle statement) throws Exception {
        return null;
    }

    @Override
    public QueryResult executeQuery(StatementHandle statement, ParameterList parameters, int mode) throws Exception {
        return null;
    }

    /**
     * The state-changing calls from here down are no-ops and never throw, so calling them in any
     * order leaves this object unchanged.
     */
    @Override
    public void begin() throws Exception {

    }

    @Override
    public void commit() throws Exception {

    }

    @Override
    public void rollback() throws Exception {

    }

    @Override
    public void close() throws Exception {

    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws Exception {

    }

    @Override
    public void reset() throws Exception {

    }

    @Override
    public void disconnect() throws Exception {

    }

    @Override
    public void setIsolation(int level) throws Exception {

    }

    @Override
    public void releaseStatement(StatementHandle statement) throws Exception {

    }
}
