package VelreBex;

/**
 * The connection as the TDS session sees it: its properties, read by name without regard to case, its database
 * and schema, and the columns of its tables (which a bulk load sends).
 */
interface ConnectionContext
{
    String getProperty(String name);

    /** The database in use. */
    String getCatalog();

    String getSchema();

    ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

    /** Keeps a value under the name for the rest of the connection (null removes it). */
    void setProperty(String name, String value);

    /** {@link #getProperty} under the name the OAuth code uses. */
    default String get(String name)
    {
        return getProperty(name);
    }
}
