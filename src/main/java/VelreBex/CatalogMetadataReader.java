/*
 * Base for the per-dialect catalog readers that back database metadata queries. Subclasses
 * implement the abstract lookups for catalogs, schemas, tables, procedures, columns, keys and
 * indexes. They share the connection, its execution context, the session channel and the settings,
 * all fixed at construction. Static helpers build column descriptors from the column list that
 * IndexNameUtil returns. SqlHelpers maps server type names to JDBC type codes and builds
 * double-quoted qualified names.
 */
package VelreBex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

abstract class CatalogMetadataReader
{
  /**
   * The same channel is stored twice, as factory and as channel, so subclasses can read it under
   * either name.
   */
  public CatalogMetadataReader(SqlConnection connection, ChunkedChannel factory, ConnectionSettings options)
  {
    this.connection = connection;
    this.factory = factory;
    this.channel = factory;
    this.options = options;
    // The context is read once here, so a reader keeps the context the connection had when the
    // reader was made.
    this.context = connection.getContext();
  }
  
  protected final ChunkedChannel factory;
  // the session's channel under the name SynapseDatabaseMetaData reads it by
  protected final ChunkedChannel channel;
  protected final ExecutionContext context;
  protected final SqlConnection connection;
  protected final ConnectionSettings options;
  /**
   * Shared -1 sentinel for subclasses that need a boxed unset value.
   */
  protected final Integer unsetValue = Integer.valueOf(-1);
  
  /**
   * Each lookup returns the array type declared here, and a subclass must keep these signatures.
   */
  abstract NameValueList[] getCatalogs()
    throws Exception;
  
  abstract SchemaInfo[] getSchemas(String catalog)
    throws Exception;
  
  abstract ProcedureInfo[] getTables(String catalog, String schema, String table, String[] tableTypes)
    throws Exception;
  
  abstract PrivilegeInfo[] getProcedureColumns(String catalog, String schema, String procedure)
    throws Exception;
  
  abstract StatisticInfo[] getProcedures(String catalog, String schema)
    throws Exception;
  
  abstract ColumnInfo[] getColumns(String catalog, String schema, String table)
    throws Exception;
  
  abstract IndexInfo[] getForeignKeys(String catalog, String schema, String table, int direction)
    throws Exception;
  
  abstract PrimaryKeyInfo[] getPrimaryKeys(String catalog, String schema, String table)
    throws Exception;
  
  abstract ForeignKeyInfo[] getIndexes(String catalog, String schema, String table)
    throws Exception;
  
  /**
   * Null passes through as null, and anything else becomes its toString.
   */
  static String asString(Object input)
  {
    if (input == null) {
      return null;
    }
    return input.toString();
  }
  
  // With isCollection the positions are renumbered from 0, otherwise the column's own ordinal is used.
  static ColumnDescriptor[] getColumnInfos(ConnectionContext factory, String catalog, String schema, String table, boolean isCollection)
    throws Exception
  {
    // All columns of the table are fetched first, and the filter below keeps the selectable ones.
    ColumnInfo[] columns = IndexNameUtil.getColumns(factory, catalog, schema, table).toArray();
    List<ColumnDescriptor> newColumns = new ArrayList();
    int pos = 0;
    for (int i = 0; i < columns.length; i++)
    {
      ColumnInfo column = columns[i];
      // Non-selectable columns are skipped; with isCollection, pos counts only the kept columns,
      // so columns A (selectable), B (not), C (selectable) get indices 0 and 1, whereas otherwise
      // they keep their own ordinals, gaps included.
      if (column.isSelectable())
      {
        int index;
        if (isCollection)
        {
          index = pos;
          pos++;
        }
        else
        {
          index = column.getOrdinal();
        }
        newColumns.add(ColumnDescriptor.create(
          index, column.getName(), column.getDataType(), column.getColumnSize(), column.getScale(), column));
      }
    }
    // An empty table or one with no selectable column yields a zero-length array, not null.
    return (ColumnDescriptor[])newColumns.toArray(new ColumnDescriptor[0]);
  }
  
  /**
   * Returns on the first flagged column, and an empty array gives false.
   */
  static boolean hasFlaggedColumn(ColumnInfo[] columns)
  {
    for (ColumnInfo column : columns) {
      if (column.isFlagged()) {
        return true;
      }
    }
    return false;
  }
  
  static class SqlHelpers
  {
    /**
     * Matching is case-insensitive and the first match wins; most integer and decimal names also
     * accept an " identity" suffix and map to the same code.
     */
    public static int jdbcTypeOf(String typeName)
      throws Exception
    {
      if ((ExceptionFormatter.equalsIgnoreCase("bigint", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("bigint identity", typeName))) {
        return Types.BIGINT;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("numeric", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("numeric identity", typeName))) {
        return Types.DECIMAL;
      }
      if (ExceptionFormatter.equalsIgnoreCase("bit", typeName)) {
        return Types.BOOLEAN;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("smallint", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("smallint identity", typeName))) {
        return Types.SMALLINT;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("decimal", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("decimal identity", typeName))) {
        return Types.DECIMAL;
      }
      if (ExceptionFormatter.equalsIgnoreCase("smallmoney", typeName)) {
        return Types.DECIMAL;
      }
      if (ExceptionFormatter.equalsIgnoreCase("money", typeName)) {
        return Types.DECIMAL;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("int", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("int identity", typeName))) {
        return Types.INTEGER;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("tinyint", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("tinyint identity", typeName))) {
        return Types.TINYINT;
      }
      // UniqueIdentifier maps to CHAR, while every plain character type below, char included, maps
      // to VARCHAR.
      if (ExceptionFormatter.equalsIgnoreCase("UniqueIdentifier", typeName)) {
        return Types.CHAR;
      }
      if (ExceptionFormatter.equalsIgnoreCase("float", typeName)) {
        return Types.FLOAT;
      }
      if (ExceptionFormatter.equalsIgnoreCase("real", typeName)) {
        return Types.FLOAT;
      }
      if (ExceptionFormatter.equalsIgnoreCase("date", typeName)) {
        return Types.DATE;
      }
      if (ExceptionFormatter.equalsIgnoreCase("datetimeoffset", typeName)) {
        return Types.TIMESTAMP;
      }
      if (ExceptionFormatter.equalsIgnoreCase("datetime2", typeName)) {
        return Types.TIMESTAMP;
      }
      if (ExceptionFormatter.equalsIgnoreCase("smalldatetime", typeName)) {
        return Types.TIMESTAMP;
      }
      if (ExceptionFormatter.equalsIgnoreCase("datetime", typeName)) {
        return Types.TIMESTAMP;
      }
      if (ExceptionFormatter.equalsIgnoreCase("time", typeName)) {
        return Types.TIME;
      }
      if (ExceptionFormatter.equalsIgnoreCase("char", typeName)) {
        return Types.VARCHAR;
      }
      if (ExceptionFormatter.equalsIgnoreCase("varchar", typeName)) {
        return Types.VARCHAR;
      }
      if (ExceptionFormatter.equalsIgnoreCase("text", typeName)) {
        return Types.VARCHAR;
      }
      if (ExceptionFormatter.equalsIgnoreCase("nchar", typeName)) {
        return Types.VARCHAR;
      }
      if (ExceptionFormatter.equalsIgnoreCase("nvarchar", typeName)) {
        return Types.VARCHAR;
      }
      if (ExceptionFormatter.equalsIgnoreCase("ntext", typeName)) {
        return Types.VARCHAR;
      }
      if (ExceptionFormatter.equalsIgnoreCase("binary", typeName)) {
        return Types.BINARY;
      }
      if (ExceptionFormatter.equalsIgnoreCase("varbinary", typeName)) {
        return Types.BINARY;
      }
      if (ExceptionFormatter.equalsIgnoreCase("image", typeName)) {
        return Types.BINARY;
      }
      // Here timestamp is grouped with rowversion and maps to BINARY, unlike the date and time
      // names above, which map to TIMESTAMP.
      if ((ExceptionFormatter.equalsIgnoreCase("timestamp", typeName)) || 
        (ExceptionFormatter.equalsIgnoreCase("rowversion", typeName))) {
        return Types.BINARY;
      }
      if (ExceptionFormatter.equalsIgnoreCase("xml", typeName)) {
        return Types.VARCHAR;
      }
      if (ExceptionFormatter.equalsIgnoreCase("table", typeName)) {
        return Types.VARCHAR;
      }
      if (ExceptionFormatter.equalsIgnoreCase("hierarchyid", typeName)) {
        return Types.BINARY;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("geography", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("geometry", typeName))) {
        return Types.BINARY;
      }
      if (ExceptionFormatter.equalsIgnoreCase("sql_variant", typeName)) {
        return Types.BINARY;
      }
      if (ExceptionFormatter.equalsIgnoreCase("table type", typeName)) {
        // "table type" returns the raw code 2000, not a named Types constant.
        return 2000;
      }
      if (ExceptionFormatter.equalsIgnoreCase("cursor", typeName)) {
        // cursor is the only name that raises an error, with the name substituted for {0} in the
        // message.
        throw DriverErrors.create(null, "The data type '{0}' is not supported.", new Object[] { typeName });
      }
      // Any other name, unknown or unsupported, gets -99 rather than an exception.
      return -99;
    }
    
    /**
     * Each non-null part is wrapped in double quotes with embedded quotes doubled, and the parts
     * are joined by dots; null parts are skipped with no separator, so schema dbo and table my"t
     * give "dbo"."my""t", and all nulls give an empty string.
     */
    public static String quoteQualifiedName(String database, String schema, String tableName, String columnName)
    {
      StringBuffer bld = new StringBuffer();
      if (database != null) {
        bld.append("\"").append(database.replace("\"", "\"\"")).append("\"");
      }
      if (schema != null)
      {
        // The dot is added only after something has already been appended; an empty database name
        // still writes two quote marks, so the next part is dotted.
        if (bld.length() > 0) {
          bld.append(".");
        }
        bld.append("\"").append(schema.replace("\"", "\"\"")).append("\"");
      }
      if (tableName != null)
      {
        if (bld.length() > 0) {
          bld.append(".");
        }
        bld.append("\"").append(tableName.replace("\"", "\"\"")).append("\"");
      }
      if (columnName != null)
      {
        if (bld.length() > 0) {
          bld.append(".");
        }
        bld.append("\"").append(columnName.replace("\"", "\"\"")).append("\"");
      }
      return bld.toString();
    }
    
    /**
     * Same result as quoteQualifiedName.
     */
    public static String qualifiedName(String database, String schema, String tableName, String columnName)
    {
      return quoteQualifiedName(database, schema, tableName, columnName);
    }
  }
}
