package VelreBex;

public interface MetadataConnection {
    MetadataConnection unwrap() throws Exception;
    /** The next data connection of the chain, the one this one wraps. */
    default MetadataConnection getNext() throws Exception {
        return unwrap();
    }

    /**
     * Called on the data connection a session belongs to once the session has logged in; a connection that
     * needs nothing then keeps this default.
     */
    default void initialize() throws Exception {
    }

    boolean isOpen() throws Exception;

    NameValueList[] getCatalogs() throws Exception;

    SchemaInfo[] getSchemas(String catalog) throws Exception;

    ProcedureInfo[] getTablesByTypes(String catalog, String schema, String table, String[] types) throws Exception;

    ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception;

    PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

    IndexInfo[] getIndexes(String catalog, String schema, String table, int options) throws Exception;

    ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table) throws Exception;

    StatisticInfo[] getStatistics(String catalog, String schema, String table) throws Exception;

    PrivilegeInfo[] getPrivileges(String catalog, String schema, String table) throws Exception;

    StatementHandle createStatement(StatementOptions options) throws Exception;

    ResultMetadata fetchResult(StatementHandle statement) throws Exception;

    Cursor executeQuery(StatementHandle statement, ParameterList parameters, int mode) throws Exception;

    void begin() throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    void close() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void reset() throws Exception;

    void disconnect() throws Exception;

    void setIsolation(int level) throws Exception;

    void releaseStatement(StatementHandle statement) throws Exception;

    /** Runs a prepared statement; maxRows (0 for all) is the most rows its caller reads. */
    default Cursor execute(StatementHandle statement, ParameterList parameters, int maxRows) throws Exception {
        return executeQuery(statement, parameters, 0);
    }
}
