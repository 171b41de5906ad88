package VelreBex;

/**
 * A connection to the data source. It joins the names the data connection gives two of the
 * {@link MetadataConnection} members: getProcedures serves getTablesByTypes (the tables of the
 * given types) and flush serves begin (a test of the connection).
 */
public interface DataConnection extends MetadataConnection
{
    void selectDatabase(String database) throws Exception;

    ProcedureInfo[] getProcedures(String catalog, String schema, String table, String[] types) throws Exception;

    void flush() throws Exception;

    @Override
    default ProcedureInfo[] getTablesByTypes(String catalog, String schema, String table, String[] types) throws Exception
    {
        return this.getProcedures(catalog, schema, table, types);
    }

    /**
     * The settings of the session the connection runs on, which the login filled in (the server's
     * program and version); a connection that wraps another asks the one it wraps.
     */
    default LoginSettings getSessionSettings() throws Exception
    {
        MetadataConnection next = this.unwrap();
        return next instanceof DataConnection ? ((DataConnection) next).getSessionSettings() : null;
    }

    @Override
    default void begin() throws Exception
    {
        this.flush();
    }
}
