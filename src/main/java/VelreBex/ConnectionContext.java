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
}
