package VelreBex;

/**
 * A data connection that decorates the link it wraps (the failover connection) and takes added files. The names
 * that only a {@link DataConnection} has go to the decorator's own members, or for selectDatabase to that link.
 */
public interface ExtendedConnection extends DataConnection
{
    void addFiles(String files) throws Exception;

    @Override
    default ProcedureInfo[] getProcedures(String catalog, String schema, String table, String[] types) throws Exception
    {
        return this.getTablesByTypes(catalog, schema, table, types);
    }

    @Override
    default void flush() throws Exception
    {
        this.begin();
    }

    @Override
    default void selectDatabase(String database) throws Exception
    {
        ((DataConnection) this.unwrap()).selectDatabase(database);
    }
}
