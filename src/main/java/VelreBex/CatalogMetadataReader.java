package VelreBex;

import java.util.ArrayList;
import java.util.List;

abstract class CatalogMetadataReader
{
  public CatalogMetadataReader(SqlConnection connection, ChunkedChannel factory, ConnectionSettings options)
  {
    this.connection = connection;
    this.factory = factory;
    this.channel = factory;
    this.options = options;
    this.context = connection.getContext();
  }
  
  protected final ChunkedChannel factory;
  // the session's channel under the name SynapseDatabaseMetaData reads it by
  protected final ChunkedChannel channel;
  protected final ExecutionContext context;
  protected final SqlConnection connection;
  protected final ConnectionSettings options;
  protected final Integer unsetValue = Integer.valueOf(-1);
  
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
    ColumnInfo[] columns = IndexNameUtil.getColumns(factory, catalog, schema, table).toArray();
    List<ColumnDescriptor> newColumns = new ArrayList();
    int pos = 0;
    for (int i = 0; i < columns.length; i++)
    {
      ColumnInfo column = columns[i];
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
    return (ColumnDescriptor[])newColumns.toArray(new ColumnDescriptor[0]);
  }
  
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
    public static int jdbcTypeOf(String typeName)
      throws Exception
    {
      if ((ExceptionFormatter.equalsIgnoreCase("bigint", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("bigint identity", typeName))) {
        return -5;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("numeric", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("numeric identity", typeName))) {
        return 3;
      }
      if (ExceptionFormatter.equalsIgnoreCase("bit", typeName)) {
        return 16;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("smallint", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("smallint identity", typeName))) {
        return 5;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("decimal", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("decimal identity", typeName))) {
        return 3;
      }
      if (ExceptionFormatter.equalsIgnoreCase("smallmoney", typeName)) {
        return 3;
      }
      if (ExceptionFormatter.equalsIgnoreCase("money", typeName)) {
        return 3;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("int", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("int identity", typeName))) {
        return 4;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("tinyint", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("tinyint identity", typeName))) {
        return -6;
      }
      if (ExceptionFormatter.equalsIgnoreCase("UniqueIdentifier", typeName)) {
        return 1;
      }
      if (ExceptionFormatter.equalsIgnoreCase("float", typeName)) {
        return 6;
      }
      if (ExceptionFormatter.equalsIgnoreCase("real", typeName)) {
        return 6;
      }
      if (ExceptionFormatter.equalsIgnoreCase("date", typeName)) {
        return 91;
      }
      if (ExceptionFormatter.equalsIgnoreCase("datetimeoffset", typeName)) {
        return 93;
      }
      if (ExceptionFormatter.equalsIgnoreCase("datetime2", typeName)) {
        return 93;
      }
      if (ExceptionFormatter.equalsIgnoreCase("smalldatetime", typeName)) {
        return 93;
      }
      if (ExceptionFormatter.equalsIgnoreCase("datetime", typeName)) {
        return 93;
      }
      if (ExceptionFormatter.equalsIgnoreCase("time", typeName)) {
        return 92;
      }
      if (ExceptionFormatter.equalsIgnoreCase("char", typeName)) {
        return 12;
      }
      if (ExceptionFormatter.equalsIgnoreCase("varchar", typeName)) {
        return 12;
      }
      if (ExceptionFormatter.equalsIgnoreCase("text", typeName)) {
        return 12;
      }
      if (ExceptionFormatter.equalsIgnoreCase("nchar", typeName)) {
        return 12;
      }
      if (ExceptionFormatter.equalsIgnoreCase("nvarchar", typeName)) {
        return 12;
      }
      if (ExceptionFormatter.equalsIgnoreCase("ntext", typeName)) {
        return 12;
      }
      if (ExceptionFormatter.equalsIgnoreCase("binary", typeName)) {
        return -2;
      }
      if (ExceptionFormatter.equalsIgnoreCase("varbinary", typeName)) {
        return -2;
      }
      if (ExceptionFormatter.equalsIgnoreCase("image", typeName)) {
        return -2;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("timestamp", typeName)) || 
        (ExceptionFormatter.equalsIgnoreCase("rowversion", typeName))) {
        return -2;
      }
      if (ExceptionFormatter.equalsIgnoreCase("xml", typeName)) {
        return 12;
      }
      if (ExceptionFormatter.equalsIgnoreCase("table", typeName)) {
        return 12;
      }
      if (ExceptionFormatter.equalsIgnoreCase("hierarchyid", typeName)) {
        return -2;
      }
      if ((ExceptionFormatter.equalsIgnoreCase("geography", typeName)) || (
        ExceptionFormatter.equalsIgnoreCase("geometry", typeName))) {
        return -2;
      }
      if (ExceptionFormatter.equalsIgnoreCase("sql_variant", typeName)) {
        return -2;
      }
      if (ExceptionFormatter.equalsIgnoreCase("table type", typeName)) {
        return 2000;
      }
      if (ExceptionFormatter.equalsIgnoreCase("cursor", typeName)) {
        throw DriverErrors.create(null, "The data type '{0}' is not supported.", new Object[] { typeName });
      }
      return -99;
    }
    
    public static String quoteQualifiedName(String database, String schema, String tableName, String columnName)
    {
      StringBuffer bld = new StringBuffer();
      if (database != null) {
        bld.append("\"").append(database.replace("\"", "\"\"")).append("\"");
      }
      if (schema != null)
      {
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
    
    public static String qualifiedName(String database, String schema, String tableName, String columnName)
    {
      return quoteQualifiedName(database, schema, tableName, columnName);
    }
  }
}
