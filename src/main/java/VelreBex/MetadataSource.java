package VelreBex;

/**
 * A data source that returns database metadata.
 */
public interface MetadataSource {
  /**
   * Returns the tables matching the given catalog, schema and table name pattern.
   * 
   * @param catalog the catalog to retrieve table information from.
   * @param schema the schema to retrieve table information from.
   * @param tableNamePattern a table-name pattern
   * @return the matching tables
   */
  public ColumnInfo[] getTables(String catalog, String schema, String tableNamePattern)
      throws Exception;

  /**
   * Returns the columns of the tables matching the given catalog, schema and table name pattern.
   * 
   * @param catalog a catalog name
   * @param schemaPattern a schema name pattern
   * @param tableNamePattern a table name pattern
   * @return a {@code ProcedureInfo[]} containing the column info.
   */
  public ProcedureInfo[] getColumns(String catalog, String schemaPattern, String tableNamePattern)
      throws Exception;

  /**
   * Returns the indexes of the given table.
   * 
   * @param catalog a catalog name
   * @param schema a schema name
   * @param table the name of the table
   * @return the index information
   * @throws Exception if any exception occurs
   */
  public ProcedureInfo[] getIndexes(String catalog, String schema, String table) throws Exception;

  /**
   * Returns the foreign key information for the given table.
   * 
   * @param catalog a catalog name
   * @param schema a schema name
   * @param table a table name
   * @return an array of foreign key information
   * @throws Exception if any error occurs
   */
  public PrivilegeInfo[] getForeignKeys(String catalog, String schema, String table)
      throws Exception;

  /**
   * Returns the name of this data source's catalog.
   * 
   * @return the name of this data source's catalog.
   */
  public String getCatalog();

  /**
   * Returns the name of this data source's schema.
   * 
   * @return the name of this data source's schema.
   */
  public String getSchema();

}
