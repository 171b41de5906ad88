package VelreBex;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Base class of the public DatabaseMetaData. The catalog calls ask the connection's chain of data
 * connections ({@link MetadataConnection}), whose members and row types carry other names than the
 * JDBC calls they serve (getTablesByTypes gives the tables, getIndexes the foreign keys, getForeignKeys
 * the indexes, getStatistics the procedures, getPrivileges the procedure parameters), and put the rows
 * in the columns the JDBC specification gives for each call. Name patterns the server is not given are
 * matched here, the LIKE way and without regard to case.
 */
public abstract class AbstractDatabaseMetaData implements DatabaseMetaData
{
  private final AbstractConnection connection;

  public AbstractDatabaseMetaData(AbstractConnection connection)
  {
    this.connection = connection;
  }

  private MetadataConnection chain() throws Exception
  {
    return connection.getDataConnection().getHandlerChain();
  }

  /** The columns of a result: "NAME" is a string, "NAME:I" an int, ":S" a short, ":B" a boolean, ":L" a long. */
  private static ColumnInfo[] columns(String spec)
  {
    String[] names = spec.split(" ");
    ColumnInfo[] columns = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++)
    {
      String[] part = names[i].split(":");
      int type = part.length == 1 ? Types.VARCHAR : "ISBL".indexOf(part[1]) == 0 ? Types.INTEGER
          : "ISBL".indexOf(part[1]) == 1 ? Types.SMALLINT : "ISBL".indexOf(part[1]) == 2 ? Types.BOOLEAN : Types.BIGINT;
      DataTypeInfo dataType = new TypeInfoProvider().createDataType(type, 128, 0, 0);
      columns[i] = new ColumnInfo(i, null, null, null, part[0], type, dataType.typeName, dataType.precision, 0,
          false, false, false, true, true, false, false, null, null, null);
    }
    return columns;
  }

  private ResultSet result(String spec, List<Object[]> rows) throws SQLException
  {
    return connection.createClassFactory().createResultSet(new RowListCursor(columns(spec), rows), connection);
  }

  private static SQLException error(Exception e)
  {
    return SqlExceptions.toSqlException(e);
  }

  /** A name the server can take as it is: null for "any", for "" and for a pattern. */
  private static String exact(String pattern)
  {
    return pattern == null || pattern.isEmpty() || pattern.matches(".*(?<!\\\\)[%_].*") ? null : pattern.replace("\\", "");
  }

  /** A catalog, which JDBC gives as a name and not as a pattern: null for "any" and for "". */
  private static String name(String catalog)
  {
    return catalog == null || catalog.isEmpty() ? null : catalog;
  }

  /** Whether a name matches a LIKE pattern (% any run, _ one character, \ escapes); a null pattern matches all. */
  static boolean like(String pattern, String name)
  {
    if (pattern == null)
    {
      return true;
    }
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++)
    {
      char c = pattern.charAt(i);
      if (c == '\\' && i + 1 < pattern.length())
      {
        regex.append(Pattern.quote(String.valueOf(pattern.charAt(++i))));
      }
      else
      {
        regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
      }
    }
    return name != null && Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(name).matches();
  }

  private static Short toShort(int value)
  {
    return Short.valueOf((short) value);
  }

  private static boolean isNumeric(int type)
  {
    switch (type)
    {
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
      case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
        return true;
      default:
        return false;
    }
  }

  // ---- catalog calls ------------------------------------------------------------------------------

  @Override
  public ResultSet getCatalogs() throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      for (NameValueList catalog : chain().getCatalogs())
      {
        rows.add(new Object[] { catalog.getName() });
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    return result("TABLE_CAT", rows);
  }

  @Override
  public ResultSet getSchemas() throws SQLException
  {
    return getSchemas(null, null);
  }

  @Override
  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      String current = connection.getCatalog();
      for (SchemaInfo schema : chain().getSchemas(name(catalog)))
      {
        if (like(schemaPattern, schema.schema))
        {
          rows.add(new Object[] { schema.schema, schema.catalog != null ? schema.catalog : current });
        }
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    return result("TABLE_SCHEM TABLE_CATALOG", rows);
  }

  @Override
  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      ProcedureInfo[] tables = chain().getTablesByTypes(name(catalog), schemaPattern, tableNamePattern, types);
      for (ProcedureInfo table : LocalViews.withViews(connection.getDataConnection(), tables, schemaPattern, tableNamePattern, types))
      {
        rows.add(new Object[] { table.getCatalog(), table.getSchema(), table.getTableName(), table.tableType, table.remarks,
            null, null, table.typeName, null, null });
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    return result("TABLE_CAT TABLE_SCHEM TABLE_NAME TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION", rows);
  }

  @Override
  public ResultSet getTableTypes() throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    for (String type : new String[] { "SYSTEM TABLE", "TABLE", "VIEW" })
    {
      rows.add(new Object[] { type });
    }
    return result("TABLE_TYPE", rows);
  }

  @Override
  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      // sp_columns lists no table for a NULL name: any table is %
      for (ColumnInfo column : chain().getColumns(name(catalog), schemaPattern, tableNamePattern == null ? "%" : tableNamePattern, null))
      {
        if (!like(columnNamePattern, column.getColumnName()))
        {
          continue;
        }
        int type = column.getDataType();
        String typeName = column.getProperties() != null && column.getProperties().get("SystemDataType") != null
            ? column.getProperties().get("SystemDataType") : column.getTypeName();
        rows.add(new Object[] { column.getCatalog(), column.getSchema(), column.getTable(), column.getColumnName(), type, typeName,
            column.getColumnSize(), null, column.getScale(), isNumeric(type) ? 10 : null,
            column.isNullable() ? columnNullable : columnNoNulls, column.getDescription(), null, null, null, null,
            column.getOrdinal() + 1, column.isNullable() ? "YES" : "NO", null, null, null, null,
            column.isIdentity() ? "YES" : "NO", column.isComputed() ? "YES" : "NO" });
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    return result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:I TYPE_NAME COLUMN_SIZE:I BUFFER_LENGTH:I DECIMAL_DIGITS:I"
        + " NUM_PREC_RADIX:I NULLABLE:I REMARKS COLUMN_DEF SQL_DATA_TYPE:I SQL_DATETIME_SUB:I CHAR_OCTET_LENGTH:I ORDINAL_POSITION:I"
        + " IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:S IS_AUTOINCREMENT IS_GENERATEDCOLUMN", rows);
  }

  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      for (PrimaryKeyInfo key : chain().getPrimaryKeys(name(catalog), schema, table))
      {
        rows.add(new Object[] { key.catalog, key.schema, key.table, key.columnName, key.keySeq, key.keyName });
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    return result("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME KEY_SEQ:S PK_NAME", rows);
  }

  /** The foreign-key columns: of the keys the table holds (direction 1) or of those that refer to it (2). */
  private ResultSet keys(String catalog, String schema, String table, int direction, String fkCatalog, String fkSchema, String fkTable) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      for (IndexInfo key : chain().getIndexes(name(catalog), schema, table, direction))
      {
        if ((fkCatalog == null || fkCatalog.equals(key.fkCatalog)) && (fkSchema == null || fkSchema.equals(key.fkSchema))
            && (fkTable == null || fkTable.equalsIgnoreCase(key.fkTable)))
        {
          rows.add(new Object[] { key.pkCatalog, key.pkSchema, key.pkTable, key.pkColumn, key.fkCatalog, key.fkSchema, key.fkTable,
              key.fkColumn, key.keySeq, null, null, key.fkName, key.pkName, toShort(key.deferrability) });
        }
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    return result("PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME FKCOLUMN_NAME"
        + " KEY_SEQ:S UPDATE_RULE:S DELETE_RULE:S FK_NAME PK_NAME DEFERRABILITY:S", rows);
  }

  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
  {
    return keys(catalog, schema, table, 1, null, null, null);
  }

  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
  {
    return keys(catalog, schema, table, 2, null, null, null);
  }

  @Override
  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog,
      String foreignSchema, String foreignTable) throws SQLException
  {
    return keys(parentCatalog, parentSchema, parentTable, 2, name(foreignCatalog), foreignSchema, foreignTable);
  }

  @Override
  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      for (ForeignKeyInfo index : chain().getForeignKeys(name(catalog), schema, table))
      {
        if (index.unique || !unique)
        {
          rows.add(new Object[] { index.catalog, index.schema, index.table, !index.unique, null, index.indexName,
              toShort(index.type), toShort(index.position + 1), index.columnName, index.collation, null, null, null });
        }
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    return result("TABLE_CAT TABLE_SCHEM TABLE_NAME NON_UNIQUE:B INDEX_QUALIFIER INDEX_NAME TYPE:S ORDINAL_POSITION:S COLUMN_NAME"
        + " ASC_OR_DESC CARDINALITY:L PAGES:L FILTER_CONDITION", rows);
  }

  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      for (StatisticInfo procedure : chain().getStatistics(name(catalog), exact(schemaPattern), procedureNamePattern))
      {
        if (like(schemaPattern, procedure.schema) && like(procedureNamePattern, procedure.name))
        {
          // a T-SQL procedure or function always returns a value
          rows.add(new Object[] { procedure.catalog, procedure.schema, procedure.name, null, null, null, procedure.remarks,
              toShort(procedureReturnsResult), procedure.name });
        }
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    return result("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME NUM_INPUT_PARAMS:I NUM_OUTPUT_PARAMS:I NUM_RESULT_SETS:I REMARKS"
        + " PROCEDURE_TYPE:S SPECIFIC_NAME", rows);
  }

  @Override
  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      for (PrivilegeInfo parameter : chain().getPrivileges(name(catalog), schemaPattern, procedureNamePattern))
      {
        if (like(columnNamePattern, parameter.getName()))
        {
          int type = parameter.getDataType();
          rows.add(new Object[] { parameter.catalog, parameter.schema, parameter.procedureName, parameter.getName(),
              toShort(parameter.getColumnType()), type, parameter.getTypeName(), parameter.getPrecision(), parameter.getLength(),
              toShort(parameter.getScale()), isNumeric(type) ? toShort(10) : null,
              toShort(parameter.nullable ? procedureNullable : procedureNoNulls), null, parameter.defaultValue, null, null, null,
              parameter.ordinal + 1, parameter.nullable ? "YES" : "NO", parameter.procedureName });
        }
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    return result("PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE:S DATA_TYPE:I TYPE_NAME PRECISION:I LENGTH:I"
        + " SCALE:S RADIX:S NULLABLE:S REMARKS COLUMN_DEF SQL_DATA_TYPE:I SQL_DATETIME_SUB:I CHAR_OCTET_LENGTH:I ORDINAL_POSITION:I"
        + " IS_NULLABLE SPECIFIC_NAME", rows);
  }

  /** The SQL Server types of the driver's own type table, by JDBC type. */
  @Override
  public ResultSet getTypeInfo() throws SQLException
  {
    List<Object[]> rows = new ArrayList<Object[]>();
    try
    {
      for (String name : SqlTypeNames.names())
      {
        int type = CatalogMetadataReader.SqlHelpers.jdbcTypeOf(name);
        int size = TypeSizes.defaultLength(type);
        rows.add(new Object[] { name, type, size > 0 ? size : null, null, null, null, toShort(typeNullable), false,
            toShort(typeSearchable), isNumeric(type) ? name.equals("tinyint") : null, name.endsWith("money"),
            CatalogMetadataReader.SqlHelpers.jdbcTypeOf(name + " identity") != -99, name, toShort(0),
            toShort(TypeSizes.defaultScale(type)), null, null, isNumeric(type) ? 10 : null });
      }
    }
    catch (Exception e)
    {
      throw error(e);
    }
    rows.sort(Comparator.comparingInt(row -> (Integer) row[1]));
    return result("TYPE_NAME DATA_TYPE:I PRECISION:I LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE:S CASE_SENSITIVE:B"
        + " SEARCHABLE:S UNSIGNED_ATTRIBUTE:B FIXED_PREC_SCALE:B AUTO_INCREMENT:B LOCAL_TYPE_NAME MINIMUM_SCALE:S MAXIMUM_SCALE:S"
        + " SQL_DATA_TYPE:I SQL_DATETIME_SUB:I NUM_PREC_RADIX:I", rows);
  }

  // What SQL Server has but the driver does not read: empty results with the JDBC columns.

  private ResultSet none(String spec) throws SQLException
  {
    return result(spec, new ArrayList<Object[]>());
  }

  @Override
  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException
  {
    return none("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
  }

  @Override
  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
  {
    return none("TABLE_CAT TABLE_SCHEM TABLE_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE");
  }

  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException
  {
    return none("SCOPE:S COLUMN_NAME DATA_TYPE:I TYPE_NAME COLUMN_SIZE:I BUFFER_LENGTH:I DECIMAL_DIGITS:S PSEUDO_COLUMN:S");
  }

  @Override
  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
  {
    return none("SCOPE:S COLUMN_NAME DATA_TYPE:I TYPE_NAME COLUMN_SIZE:I BUFFER_LENGTH:I DECIMAL_DIGITS:S PSEUDO_COLUMN:S");
  }

  @Override
  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException
  {
    return none("TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:I REMARKS BASE_TYPE:S");
  }

  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException
  {
    return none("TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM SUPERTYPE_NAME");
  }

  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
  {
    return none("TABLE_CAT TABLE_SCHEM TABLE_NAME SUPERTABLE_NAME");
  }

  @Override
  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException
  {
    return none("TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE:I ATTR_TYPE_NAME ATTR_SIZE:I DECIMAL_DIGITS:I NUM_PREC_RADIX:I"
        + " NULLABLE:I REMARKS ATTR_DEF SQL_DATA_TYPE:I SQL_DATETIME_SUB:I CHAR_OCTET_LENGTH:I ORDINAL_POSITION:I IS_NULLABLE"
        + " SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:S");
  }

  @Override
  public ResultSet getClientInfoProperties() throws SQLException
  {
    return none("NAME MAX_LEN:I DEFAULT_VALUE DESCRIPTION");
  }

  @Override
  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException
  {
    return none("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME REMARKS FUNCTION_TYPE:S SPECIFIC_NAME");
  }

  @Override
  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException
  {
    return none("FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME COLUMN_NAME COLUMN_TYPE:S DATA_TYPE:I TYPE_NAME PRECISION:I LENGTH:I"
        + " SCALE:S RADIX:S NULLABLE:S REMARKS CHAR_OCTET_LENGTH:I ORDINAL_POSITION:I IS_NULLABLE SPECIFIC_NAME");
  }

  @Override
  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException
  {
    return none("TABLE_CAT TABLE_SCHEM TABLE_NAME COLUMN_NAME DATA_TYPE:I COLUMN_SIZE:I DECIMAL_DIGITS:I NUM_PREC_RADIX:I"
        + " COLUMN_USAGE REMARKS CHAR_OCTET_LENGTH:I IS_NULLABLE");
  }

  // ---- the product, the driver and the connection ---------------------------------------------------

  /** The server program and version the login gave, or null before a session. */
  private LoginSettings session() throws SQLException
  {
    try
    {
      return connection.getDataConnection().getSessionSettings();
    }
    catch (Exception e)
    {
      throw error(e);
    }
  }

  @Override
  public String getDatabaseProductName() throws SQLException
  {
    LoginSettings session = session();
    return session == null || session.serverProgram == null ? null : session.serverProgram.trim();
  }

  /** The version as SQL Server writes it: major.minor.build. */
  @Override
  public String getDatabaseProductVersion() throws SQLException
  {
    LoginSettings session = session();
    if (session == null || session.serverVersion == null)
    {
      return null;
    }
    int[] v = session.serverVersion;
    return v[0] + "." + v[1] + "." + ((v[2] << 8) | v[3]);
  }

  @Override
  public int getDatabaseMajorVersion() throws SQLException
  {
    LoginSettings session = session();
    return session == null || session.serverVersion == null ? 0 : session.serverVersion[0];
  }

  @Override
  public int getDatabaseMinorVersion() throws SQLException
  {
    LoginSettings session = session();
    return session == null || session.serverVersion == null ? 0 : session.serverVersion[1];
  }

  @Override
  public String getDriverName() throws SQLException
  {
    return DriverInfo2.getProductInfo("Product");
  }

  @Override
  public String getDriverVersion() throws SQLException
  {
    return DriverInfo2.getProductInfo("Version");
  }

  @Override
  public int getDriverMajorVersion()
  {
    return Integer.parseInt(DriverInfo2.getProductInfo("Version").split("\\.")[0]);
  }

  @Override
  public int getDriverMinorVersion()
  {
    return Integer.parseInt(DriverInfo2.getProductInfo("Version").split("\\.")[1]);
  }

  @Override
  public String getURL() throws SQLException
  {
    return connection.getURL();
  }

  @Override
  public String getUserName() throws SQLException
  {
    return connection.getDataConnection().getProperty("User");
  }

  @Override
  public Connection getConnection() throws SQLException
  {
    return (Connection) connection;
  }

  /** Whether the session was opened with ApplicationIntent=ReadOnly. */
  @Override
  public boolean isReadOnly() throws SQLException
  {
    LoginSettings session = session();
    return session != null && StringUtil.equalsIgnoreCase("ReadOnly", session.applicationIntent);
  }

  @Override
  public String getCatalogTerm() { return "database"; }

  @Override
  public String getSchemaTerm() { return "schema"; }

  @Override
  public String getProcedureTerm() { return "stored procedure"; }

  @Override
  public String getCatalogSeparator() { return "."; }

  @Override
  public boolean isCatalogAtStart() { return true; }

  /** QUOTED_IDENTIFIER is on in the sessions the driver opens; [ ] quote names as well. */
  @Override
  public String getIdentifierQuoteString() { return "\""; }

  @Override
  public String getSearchStringEscape() { return "\\"; }

  @Override
  public String getExtraNameCharacters() { return "#@$"; }

  @Override
  public String getSQLKeywords() { return ""; }

  @Override
  public String getNumericFunctions() { return ""; }

  @Override
  public String getStringFunctions() { return ""; }

  @Override
  public String getSystemFunctions() { return ""; }

  @Override
  public String getTimeDateFunctions() { return ""; }

  // ---- what the server and the driver support ------------------------------------------------------

  @Override
  public boolean allProceduresAreCallable() { return true; }

  @Override
  public boolean allTablesAreSelectable() { return true; }

  @Override
  public boolean nullsAreSortedHigh() { return false; }

  @Override
  public boolean nullsAreSortedLow() { return true; }

  @Override
  public boolean nullsAreSortedAtStart() { return false; }

  @Override
  public boolean nullsAreSortedAtEnd() { return false; }

  @Override
  public boolean usesLocalFiles() { return false; }

  @Override
  public boolean usesLocalFilePerTable() { return false; }

  // Identifiers keep their case and are compared without regard to it (the default collation).
  @Override
  public boolean supportsMixedCaseIdentifiers() { return false; }

  @Override
  public boolean storesUpperCaseIdentifiers() { return false; }

  @Override
  public boolean storesLowerCaseIdentifiers() { return false; }

  @Override
  public boolean storesMixedCaseIdentifiers() { return true; }

  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() { return false; }

  @Override
  public boolean storesUpperCaseQuotedIdentifiers() { return false; }

  @Override
  public boolean storesLowerCaseQuotedIdentifiers() { return false; }

  @Override
  public boolean storesMixedCaseQuotedIdentifiers() { return true; }

  @Override
  public boolean supportsAlterTableWithAddColumn() { return true; }

  @Override
  public boolean supportsAlterTableWithDropColumn() { return true; }

  @Override
  public boolean supportsColumnAliasing() { return true; }

  @Override
  public boolean nullPlusNonNullIsNull() { return true; }

  @Override
  public boolean supportsConvert() { return true; }

  @Override
  public boolean supportsConvert(int fromType, int toType) { return true; }

  @Override
  public boolean supportsTableCorrelationNames() { return true; }

  @Override
  public boolean supportsDifferentTableCorrelationNames() { return false; }

  @Override
  public boolean supportsExpressionsInOrderBy() { return true; }

  @Override
  public boolean supportsOrderByUnrelated() { return true; }

  @Override
  public boolean supportsGroupBy() { return true; }

  @Override
  public boolean supportsGroupByUnrelated() { return true; }

  @Override
  public boolean supportsGroupByBeyondSelect() { return true; }

  @Override
  public boolean supportsLikeEscapeClause() { return true; }

  @Override
  public boolean supportsMultipleResultSets() { return true; }

  @Override
  public boolean supportsMultipleTransactions() { return true; }

  @Override
  public boolean supportsNonNullableColumns() { return true; }

  @Override
  public boolean supportsMinimumSQLGrammar() { return true; }

  @Override
  public boolean supportsCoreSQLGrammar() { return true; }

  @Override
  public boolean supportsExtendedSQLGrammar() { return false; }

  @Override
  public boolean supportsANSI92EntryLevelSQL() { return true; }

  @Override
  public boolean supportsANSI92IntermediateSQL() { return false; }

  @Override
  public boolean supportsANSI92FullSQL() { return false; }

  @Override
  public boolean supportsIntegrityEnhancementFacility() { return true; }

  @Override
  public boolean supportsOuterJoins() { return true; }

  @Override
  public boolean supportsFullOuterJoins() { return true; }

  @Override
  public boolean supportsLimitedOuterJoins() { return true; }

  @Override
  public boolean supportsSchemasInDataManipulation() { return true; }

  @Override
  public boolean supportsSchemasInProcedureCalls() { return true; }

  @Override
  public boolean supportsSchemasInTableDefinitions() { return true; }

  @Override
  public boolean supportsSchemasInIndexDefinitions() { return true; }

  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() { return true; }

  @Override
  public boolean supportsCatalogsInDataManipulation() { return true; }

  @Override
  public boolean supportsCatalogsInProcedureCalls() { return true; }

  @Override
  public boolean supportsCatalogsInTableDefinitions() { return true; }

  @Override
  public boolean supportsCatalogsInIndexDefinitions() { return true; }

  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions() { return true; }

  @Override
  public boolean supportsPositionedDelete() { return false; }

  @Override
  public boolean supportsPositionedUpdate() { return false; }

  @Override
  public boolean supportsSelectForUpdate() { return false; }

  @Override
  public boolean supportsStoredProcedures() { return true; }

  @Override
  public boolean supportsSubqueriesInComparisons() { return true; }

  @Override
  public boolean supportsSubqueriesInExists() { return true; }

  @Override
  public boolean supportsSubqueriesInIns() { return true; }

  @Override
  public boolean supportsSubqueriesInQuantifieds() { return true; }

  @Override
  public boolean supportsCorrelatedSubqueries() { return true; }

  @Override
  public boolean supportsUnion() { return true; }

  @Override
  public boolean supportsUnionAll() { return true; }

  @Override
  public boolean supportsOpenCursorsAcrossCommit() { return false; }

  @Override
  public boolean supportsOpenCursorsAcrossRollback() { return false; }

  @Override
  public boolean supportsOpenStatementsAcrossCommit() { return true; }

  @Override
  public boolean supportsOpenStatementsAcrossRollback() { return true; }

  // Limits: names are sysname (128 characters); 0 where SQL Server sets none the driver knows.
  @Override
  public int getMaxBinaryLiteralLength() { return 0; }

  @Override
  public int getMaxCharLiteralLength() { return 0; }

  @Override
  public int getMaxColumnNameLength() { return 128; }

  @Override
  public int getMaxColumnsInGroupBy() { return 0; }

  @Override
  public int getMaxColumnsInIndex() { return 0; }

  @Override
  public int getMaxColumnsInOrderBy() { return 0; }

  @Override
  public int getMaxColumnsInSelect() { return 0; }

  @Override
  public int getMaxColumnsInTable() { return 0; }

  @Override
  public int getMaxConnections() { return 0; }

  @Override
  public int getMaxCursorNameLength() { return 0; }

  @Override
  public int getMaxIndexLength() { return 0; }

  @Override
  public int getMaxSchemaNameLength() { return 128; }

  @Override
  public int getMaxProcedureNameLength() { return 128; }

  @Override
  public int getMaxCatalogNameLength() { return 128; }

  @Override
  public int getMaxRowSize() { return 0; }

  @Override
  public boolean doesMaxRowSizeIncludeBlobs() { return false; }

  @Override
  public int getMaxStatementLength() { return 0; }

  @Override
  public int getMaxStatements() { return 0; }

  @Override
  public int getMaxTableNameLength() { return 128; }

  @Override
  public int getMaxTablesInSelect() { return 0; }

  @Override
  public int getMaxUserNameLength() { return 128; }

  @Override
  public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_READ_COMMITTED; }

  @Override
  public boolean supportsTransactions() { return true; }

  /** The levels the session sets with SET TRANSACTION ISOLATION LEVEL. */
  @Override
  public boolean supportsTransactionIsolationLevel(int level)
  {
    return Arrays.asList(Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED,
        Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE).contains(level);
  }

  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions() { return true; }

  @Override
  public boolean supportsDataManipulationTransactionsOnly() { return false; }

  @Override
  public boolean dataDefinitionCausesTransactionCommit() { return false; }

  @Override
  public boolean dataDefinitionIgnoredInTransactions() { return false; }

  /** Results are read forward only and not updated. */
  @Override
  public boolean supportsResultSetType(int type) { return type == ResultSet.TYPE_FORWARD_ONLY; }

  @Override
  public boolean supportsResultSetConcurrency(int type, int concurrency)
  {
    return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public boolean ownUpdatesAreVisible(int type) { return false; }

  @Override
  public boolean ownDeletesAreVisible(int type) { return false; }

  @Override
  public boolean ownInsertsAreVisible(int type) { return false; }

  @Override
  public boolean othersUpdatesAreVisible(int type) { return false; }

  @Override
  public boolean othersDeletesAreVisible(int type) { return false; }

  @Override
  public boolean othersInsertsAreVisible(int type) { return false; }

  @Override
  public boolean updatesAreDetected(int type) { return false; }

  @Override
  public boolean deletesAreDetected(int type) { return false; }

  @Override
  public boolean insertsAreDetected(int type) { return false; }

  @Override
  public boolean supportsBatchUpdates() { return true; }

  @Override
  public boolean supportsSavepoints() { return false; }

  @Override
  public boolean supportsNamedParameters() { return false; }

  @Override
  public boolean supportsMultipleOpenResults() { return false; }

  @Override
  public boolean supportsGetGeneratedKeys() { return true; }

  @Override
  public boolean supportsResultSetHoldability(int holdability) { return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT; }

  @Override
  public int getResultSetHoldability() { return ResultSet.CLOSE_CURSORS_AT_COMMIT; }

  @Override
  public int getJDBCMajorVersion() { return 4; }

  @Override
  public int getJDBCMinorVersion() { return 2; }

  @Override
  public int getSQLStateType() { return sqlStateSQL; }

  @Override
  public boolean locatorsUpdateCopy() { return false; }

  @Override
  public boolean supportsStatementPooling() { return false; }

  @Override
  public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }

  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() { return true; }

  @Override
  public boolean autoCommitFailureClosesAllResultSets() { return false; }

  @Override
  public boolean generatedKeyAlwaysReturned() { return false; }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this)) return iface.cast(this);
    throw SqlExceptions.newSqlException("Not a wrapper for " + iface.getName() + ".");
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }
}
