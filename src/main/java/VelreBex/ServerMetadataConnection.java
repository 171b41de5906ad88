package VelreBex;

/**
 * The link of a connection's chain that answers metadata from the server itself; standing alone, it asks
 * the connection's chain.
 */
class ServerMetadataConnection
{
  private final SqlConnection connection;
  private final String catalog;

  protected ServerMetadataConnection()
  {
    this(null, null);
  }

  /** catalog: the database the columns are looked up in when a name gives none (null for the connection's). */
  ServerMetadataConnection(SqlConnection connection, String catalog)
  {
    this.connection = connection;
    this.catalog = catalog;
  }

  public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception
  {
    return connection.getColumns(catalog == null ? this.catalog : catalog, schema, table);
  }
}
