/*
 * Reads SQL Server catalog metadata (columns, procedures and their parameters, indexes, primary
 * and foreign keys, tables, schemas and databases). Each lookup builds T-SQL text, runs it through
 * a RawBatchEntry and turns every ReplyReader row into a metadata record. When the settings'
 * enableBatching flag is set, most lookups call system procedures through appendExec. Otherwise
 * columns and tables come from catalog-view queries whose parameters QueryHelper.substitute writes
 * into the text, and the index and key lookups return empty arrays. Table and column descriptions
 * from a configured extended property are loaded once per instance and kept in fields for later
 * calls, while createColumns separately maps result-set value slots to ResultColumnInfo records.
 */
package VelreBex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

final class SynapseDatabaseMetaData extends CatalogMetadataReader
{
    /**
     * Table descriptions cached by getTables on the first call made while a table
     * extended-property name is configured. Null means not loaded yet, and the list is never
     * reloaded afterwards.
     */
    private ArrayList<TableDescription> tableDescriptions;
    /**
     * Column descriptions grouped per table under the key quoted-schema "." quoted-table.
     * getColumns builds the map once and uses the same key format for lookups, so both places must
     * keep quoting identically.
     */
    private HashMap<String, ArrayList<ColumnDescription>> columnDescriptions;
    /**
     * Login settings read by getSchemas on every call. While this is null, getSchemas lists every
     * schema as though system schemas were requested.
     */
    private LoginSettings properties;
    
    /**
     * The three collaborators go straight to the base class. The options and channel read
     * throughout this class are reached through it.
     */
    public SynapseDatabaseMetaData(final SqlConnection connection, final ChunkedChannel channel, final ConnectionSettings options) {
        super(connection, channel, options);
    }
    
    /**
     * Only stores the reference. The next getSchemas call picks up the change.
     */
    public void setProperties(final LoginSettings properties) {
        this.properties = properties;
    }
    
    /**
     * Alias that delegates to setProperties, so either setter leaves the same state.
     */
    public void setConnectionSettings(final LoginSettings properties) {
        this.setProperties(properties);
    }
    
    /**
     * Runs sys.sp_pkeys for one table and wraps each row with PrimaryKeyColumn.fromRow. Without
     * batching it returns an empty array, and getColumns then marks no column as a primary key.
     */
    private PrimaryKeyColumn[] getPrimaryKeyEntries(final String table_qualifier, final String table_owner, final String table_name) throws Exception {
        if (!this.options.getSettings().enableBatching) {
            return new PrimaryKeyColumn[0];
        }
        final StringBuilder sb = new StringBuilder();
        // Arguments are name/value pairs; the catalog, when not empty, becomes a bracket-quoted
        // prefix so the procedure runs in that database.
        appendExec(sb, "[", "]", table_qualifier, "sp_pkeys", new String[] { "table_name", table_name, "table_owner", table_owner, "table_qualifier", table_qualifier });
        final ReplyReader reader = new RawBatchEntry(factory, options, sb.toString()).execute();
        final ArrayList<PrimaryKeyColumn> list = new ArrayList<PrimaryKeyColumn>();
        while (reader.next()) {
            list.add(PrimaryKeyColumn.fromRow(reader));
        }
        reader.close();
        return list.toArray(new PrimaryKeyColumn[0]);
    }
    
    /**
     * Builds the column list for matching tables in four steps: the optional description cache,
     * the primary keys and identity columns, the main column query with one ColumnInfo per row,
     * and a second pass that resolves columns whose type name did not map. Identity, primary-key
     * and description flags come from separate queries matched against each row by name.
     */
    @Override
    ColumnInfo[] getColumns(final String table_qualifier, final String table_owner, final String table_name) throws Exception {
        // The cache is filled only when a property name is configured and nothing has been loaded
        // yet. Descriptions added on the server after the first call are not seen by this
        // instance.
        if (this.options.getSettings().columnExtendedProperty != null && this.options.getSettings().columnExtendedProperty.length() > 0 && this.columnDescriptions == null) {
            final ArrayList<ColumnDescription> loadedDescriptions = this.loadColumnDescriptions(this.options.getSettings().columnExtendedProperty);
            if (loadedDescriptions != null) {
                this.columnDescriptions = new HashMap<String, ArrayList<ColumnDescription>>();
                for (final ColumnDescription description : loadedDescriptions) {
                    // Example: schema dbo and table Orders give quote("dbo") + "." +
                    // quote("Orders"). The lookup later in this method builds its key the same way
                    // from the row's owner and table.
                    final String key = SqlQuoting.quote(description.schemaName, "\"", "\"") + "." + SqlQuoting.quote(description.tableName, "\"", "\"");
                    ArrayList<ColumnDescription> group;
                    // Rows of one table share one list, in the schema/table order the description
                    // query returns them.
                    if (this.columnDescriptions.containsKey(key)) {
                        group = this.columnDescriptions.get(key);
                    }
                    else {
                        group = new ArrayList<ColumnDescription>();
                        this.columnDescriptions.put(key, group);
                    }
                    group.add(description);
                }
            }
        }
        // Fetched once before the row loop. Keys are later matched by column name only.
        final PrimaryKeyColumn[] primaryKeyEntries = this.getPrimaryKeyEntries(table_qualifier, table_owner, table_name);
        // Schema and table are matched with LIKE, so patterns work, and a NULL parameter disables
        // that filter. The catalog is taken from DB_NAME(), so the current database is searched
        // whatever table_qualifier says.
        final BatchItem identityQuery = BatchItem.fromText("SELECT\n           DB_NAME() as TABLE_CATALOG ,           s.name as TABLE_SCHEMA,           o.name as TABLE_NAME,            c.name AS COLUMN_NAME\nFROM\n           sys.all_columns c\n           INNER JOIN sys.objects o ON o.object_id = c.object_id\n           INNER JOIN sys.schemas s ON o.schema_id = s.schema_id\nWHERE\n           (s.name LIKE @table_owner OR @table_owner IS NULL)\n           AND (o.name LIKE @table_name OR @table_name IS NULL)\n           AND c.is_identity = 1");
        // This list also carries @table_qualifier and @column_name, which the identity query
        // ignores. The INFORMATION_SCHEMA lookup in the second pass reuses the same list and needs
        // all four.
        final ParameterList parameters = new ParameterList();
        parameters.add(new Parameter("@table_name", table_name));
        parameters.add(new Parameter("@table_owner", table_owner));
        parameters.add(new Parameter("@table_qualifier", table_qualifier));
        // A null column name leaves the later type lookup unfiltered by column, so one query
        // serves every unresolved column.
        parameters.add(new Parameter("@column_name", null));
        // substitute writes the parameter values into the query text, and the resulting string is
        // sent as one batch.
        final ReplyReader identityReader = new RawBatchEntry(factory, this.options, QueryHelper.substitute(identityQuery, parameters)).execute();
        final ArrayList<IdentityColumn> identityColumns = new ArrayList<IdentityColumn>();
        while (identityReader.next()) {
            identityColumns.add(IdentityColumn.fromRow(identityReader));
        }
        identityReader.close();
        final StringBuilder sb = new StringBuilder();
        // Set only when sp_columns_100 runs; it unlocks the SS_IS_COMPUTED read and the
        // zero-to-maximum size rule below.
        boolean extendedColumns = false;
        if (this.options.getSettings().enableBatching) {
            String procedure;
            // The negotiated TDS protocol version decides the procedure: below this threshold
            // plain sp_columns is used, otherwise sp_columns_100 with its extra columns.
            if (this.options.getSettings().tdsProtocolVersion < 50334323L) {
                procedure = "sp_columns";
            }
            else {
                procedure = "sp_columns_100";
                extendedColumns = true;
            }
            appendExec(sb, "[", "]", table_qualifier, procedure, new String[] { "table_name", table_name, "table_owner", table_owner, "table_qualifier", table_qualifier, "column_name", null });
        }
        else {
            // The catalog-view query returns the same column names as the procedures
            // (TABLE_QUALIFIER, TABLE_OWNER, ORDINAL_POSITION and so on), so one row loop reads
            // either shape. It also adds IS_WRITABLE. @Catalog is only echoed back as
            // TABLE_QUALIFIER and does not filter.
            final BatchItem columnsQuery = BatchItem.fromText("SELECT       \n        @Catalog [TABLE_QUALIFIER],\n        s.name [TABLE_OWNER],\n        o.name [TABLE_NAME],\n        c.name [COLUMN_NAME],\n        CAST(c.column_id AS int) [ORDINAL_POSITION],\n        CASE WHEN (c.is_nullable = 1) THEN 'YES' ELSE 'NO' END [IS_NULLABLE],\n        CASE WHEN (t.is_user_defined = 0 AND     t.name IS NOT NULL) THEN t.name WHEN (c.system_type_id = 240 OR      t.name IS NULL) THEN 'udt' ELSE t_system.name END [TYPE_NAME],\n        CASE WHEN (c.system_type_id                                        IN (59                                                                                                                                           ,\n                                        62)) THEN 2 WHEN (c.system_type_id IN (48                                                                                                                                           ,\n                                                                               52                                                                                                                                           ,\n                                                                               56                                                                                                                                           ,\n                                                                               60                                                                                                                                           ,\n                                                                               104                                                                                                                                          ,\n                                                                               106                                                                                                                                          ,\n                                                                               108                                                                                                                                          ,\n                                                                               122                                                                                                                                          ,\n                                                                               127)) THEN 10 ELSE NULL END [NUMERIC_PRECISION_RADIX]                                                                                        ,\n        c.precision [PRECISION]                                                                                        ,\n        CASE WHEN (c.system_type_id IN (59                                                                                                                                                                                  ,\n                                        62)) THEN NULL ELSE c.scale END [SCALE]                                                                                                                                     ,\n        CASE WHEN (c.system_type_id IN (40                                                                                                                                                                                  ,\n                                        41                                                                                                                                                                                  ,\n                                        42                                                                                                                                                                                  ,\n                                        43                                                                                                                                                                                  ,\n                                        58                                                                                                                                                                                  ,\n                                        61)) THEN c.scale ELSE NULL END [DATETIME_PRECISION]                                                                                                                                ,\n        CASE WHEN (c.system_type_id                                  IN (231                                                                                                                                                                                 ,\n                                        239)) THEN floor(c.max_length / 2) WHEN (c.system_type_id IN (165                                                                                                                                                    ,\n                                                                                                      167                                                                                                                                                    ,\n                                                                                                      173                                                                                                                                                    ,\n                                                                                                      175)) THEN c.max_length ELSE NULL END [LENGTH]                                                                                       ,\n        CAST(e.value AS nvarchar(4000)) [DESCRIPTION]                                                                                       ,\n        d.definition [COLUMN_DEFAULT]                                                                                       ,\n        cc.definition [COLUMN_EXPRESSION]                                                                                       ,\n        CASE WHEN c.is_identity = 1 OR      c.is_computed = 1 OR      t.system_type_id = 189 THEN 0 ELSE 1 END [IS_WRITABLE]\nFROM\n        sys.objects o\nJOIN\n        sys.schemas s\nON\n        s.schema_id = o.schema_id\nJOIN\n        sys.columns c\nON\n        o.object_id = c.object_id\nLEFT JOIN\n        sys.types t\nON\n        c.user_type_id = t.user_type_id\nLEFT JOIN\n        sys.types t_system\nON\n        t.system_type_id = t_system.user_type_id\nLEFT JOIN\n        sys.default_constraints d\nON\n        d.object_id = c.default_object_id\nLEFT JOIN\n        sys.computed_columns cc\nON\n        c.object_id = cc.object_id\nAND     c.column_id = cc.column_id\nLEFT JOIN\n        sys.extended_properties e\nON\n        o.object_id = e.major_id\nAND     c.column_id = e.minor_id\nAND     e.class     = 1\nAND     e.name      = 'MS_Description'\nWHERE\n        (\n                s.name LIKE @Owner\n        OR     @Owner IS NULL) \nAND (\no.name LIKE @Table OR @Table IS NULL)");
            final ParameterList columnParameters = new ParameterList();
            columnParameters.add(new Parameter("@Catalog", table_qualifier));
            columnParameters.add(new Parameter("@Owner", table_owner));
            columnParameters.add(new Parameter("@Table", table_name));
            sb.append(QueryHelper.substitute(columnsQuery, columnParameters));
        }
        final RawBatchEntry rawBatchEntry = new RawBatchEntry(factory, this.options, sb.toString());
        // Loaded lazily in the second pass, and only if some column's type could not be mapped.
        ArrayList<ColumnTypeEntry> columnTypes = null;
        final ArrayList<ColumnInfo> columns = new ArrayList<ColumnInfo>();
        final ReplyReader reader = rawBatchEntry.execute();
        while (reader.next()) {
            final String catalog = (String)reader.get("TABLE_QUALIFIER");
            final String owner = (String)reader.get("TABLE_OWNER");
            final String tableName = (String)reader.get("TABLE_NAME");
            final String columnName = (String)reader.get("COLUMN_NAME");
            final Integer ordinal = (Integer)reader.get("ORDINAL_POSITION");
            // Any value other than YES, case-insensitive, including null, counts as not nullable.
            final boolean nullable = StringUtil.equalsIgnoreCase("YES", (String)reader.get("IS_NULLABLE"));
            final String typeName = (String)reader.get("TYPE_NAME");
            // Per-column provider properties: the raw server type name always, and PrimaryKeyName
            // when a key covers the column.
            final Hashtable<String, String> hashtable = new Hashtable<String, String>();
            hashtable.put("SystemDataType", typeName);
            boolean identity = false;
            // Linear scan matching column, table and schema case-insensitively. All three must
            // agree, so a same-named column in another table is not taken as identity.
            for (final IdentityColumn identityColumn : identityColumns) {
                if (StringUtil.equalsIgnoreCase(identityColumn.columnName, columnName) && StringUtil.equalsIgnoreCase(identityColumn.tableName, tableName) && StringUtil.equalsIgnoreCase(identityColumn.schemaName, owner)) {
                    identity = true;
                    break;
                }
            }
            boolean computed = false;
            // Identity columns start out read-only. Each branch below may widen or replace this.
            boolean readOnly = identity;
            // sp_columns_100 reports computed columns as a Short 1 in SS_IS_COMPUTED, which makes
            // the column computed and read-only. With plain sp_columns neither flag is available,
            // so computed stays false and readOnly stays the identity result.
            if (this.options.getSettings().enableBatching && extendedColumns) {
                final Object computedValue = reader.get("SS_IS_COMPUTED");
                if (computedValue != null && computedValue instanceof Short) {
                    computed = (((Short)computedValue).shortValue() == 1);
                    readOnly = (identity || computed);
                }
            }
            else if (!this.options.getSettings().enableBatching) {
                final Object writableValue = reader.get("IS_WRITABLE");
                if (writableValue != null && writableValue instanceof Integer) {
                    readOnly = (((Integer)writableValue).intValue() == 0);
                }
            }
            // An unknown name yields -99, which the second pass below tries to resolve.
            int jdbcType = SqlHelpers.jdbcTypeOf(typeName);
            int length = 0;
            if (reader.get("LENGTH") != null) {
                // A missing or unparsable LENGTH stays 0.
                length = StringUtil.parseInt(reader.get("LENGTH").toString(), 0);
            }
            // A float column reported with length 8 is forced to JDBC code 8, Types.DOUBLE,
            // whatever the name mapping gave.
            if (StringUtil.equalsIgnoreCase("float", typeName) && length == 8) {
                jdbcType = 8;
            }
            int precision = 0;
            if (reader.get("PRECISION") != null) {
                precision = StringUtil.parseInt(reader.get("PRECISION").toString(), 0);
            }
            int scale = 0;
            if (reader.get("SCALE") != null) {
                scale = StringUtil.parseInt(reader.get("SCALE").toString(), 0);
            }
            DataTypeInfo dataType;
            // uniqueidentifier always gets length and precision 36 and scale 0, ignoring the
            // reported sizes.
            if (StringUtil.equalsIgnoreCase("UniqueIdentifier", typeName)) {
                dataType = this.getDataType(jdbcType, 36, 36, 0);
            }
            else {
                // With sp_columns_100 a zero length or precision becomes Integer.MAX_VALUE, so a
                // reported size of 0 turns into the largest size. For VARCHAR, getDataType then
                // takes that precision as the length.
                if (extendedColumns) {
                    if (length == 0) {
                        length = Integer.MAX_VALUE;
                    }
                    if (precision == 0) {
                        precision = Integer.MAX_VALUE;
                    }
                }
                dataType = this.getDataType(jdbcType, length, precision, scale);
            }
            boolean primaryKey = false;
            // Matched on column name alone, case-insensitive. The first matching key entry
            // supplies PrimaryKeyName.
            for (final PrimaryKeyColumn keyColumn : primaryKeyEntries) {
                if (StringUtil.equalsIgnoreCase(keyColumn.columnName, columnName)) {
                    primaryKey = true;
                    hashtable.put("PrimaryKeyName", keyColumn.keyName);
                    break;
                }
            }
            String description = null;
            // Unlike the identity check, the column name must match case-sensitively. The first
            // description in the table's group wins.
            if (this.columnDescriptions != null) {
                final String key = SqlQuoting.quote(owner, "\"", "\"") + "." + SqlQuoting.quote(tableName, "\"", "\"");
                ArrayList<ColumnDescription> group = null;
                if (this.columnDescriptions.containsKey(key)) {
                    group = this.columnDescriptions.get(key);
                }
                if (group != null) {
                    final Iterator<ColumnDescription> iterator = group.iterator();
                    while (iterator.hasNext()) {
                        final ColumnDescription entry = iterator.next();
                        if (columnName.equals(entry.columnName)) {
                            description = entry.description;
                            break;
                        }
                    }
                }
            }
            // Server ordinals start at 1 and ColumnInfo ordinals at 0, so column 1 is stored as 0.
            // Hidden and unique are always false on this path.
            columns.add(new ColumnInfo(ordinal.intValue() - 1, catalog, owner, tableName, columnName, dataType.jdbcType, dataType.typeName, dataType.precision, dataType.scale, computed, false, false, nullable, readOnly, primaryKey, identity, description, null, hashtable));
        }
        reader.close();
        final int size = columns.size();
        // Second pass, run after the reader is closed, so the extra query does not overlap the
        // open result.
        for (int index = 0; index < size; ++index) {
            final ColumnInfo column = columns.get(index);
            int dataType = column.getDataType();
            // -99: the type name could not be mapped, look it up in INFORMATION_SCHEMA
            if (dataType == -99) {
                // Runs at most once per call, reusing the identity query's parameters: schema and
                // table by LIKE, catalog by exact match, no column filter.
                if (columnTypes == null) {
                    final BatchItem typeQuery = BatchItem.fromText("SELECT TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, COLUMN_NAME, DATA_TYPE\nFROM INFORMATION_SCHEMA.COLUMNS\nWHERE ((TABLE_NAME LIKE @table_name) OR (@table_name IS NULL))\nAND ((TABLE_SCHEMA LIKE @table_owner) OR (@table_owner IS NULL))\nAND ((TABLE_CATALOG = @table_qualifier) OR (@table_qualifier IS NULL))\nAND ((COLUMN_NAME = @column_name) OR (@column_name IS NULL))");
                    final RawBatchEntry typeEntry = new RawBatchEntry(factory, this.options, QueryHelper.substitute(typeQuery, parameters));
                    columnTypes = new ArrayList<ColumnTypeEntry>();
                    final ReplyReader typeReader = typeEntry.execute();
                    while (typeReader.next()) {
                        columnTypes.add(ColumnTypeEntry.fromRow(typeReader));
                    }
                    typeReader.close();
                }
                // The first entry whose findDataType returns a non-empty name decides the type. If
                // none does, dataType stays -99 and getDataType is still called with it.
                for (final ColumnTypeEntry entry : columnTypes) {
                    final String dataTypeName = entry.findDataType(column.getCatalog(), column.getSchema(), column.getTable(), column.getColumnName());
                    if (!StringUtil.isNullOrEmpty(dataTypeName)) {
                        dataType = SqlHelpers.jdbcTypeOf(dataTypeName);
                        break;
                    }
                }
                // Sizes are recomputed through getDataType with the new type, and a copy of the
                // column with the resolved type replaces the old entry at the same index, carrying
                // every other field across.
                final DataTypeInfo resolved = this.getDataType(dataType, column.getLength(), column.getPrecision(), column.getScale());
                columns.set(index, ColumnInfo.copyOf(column, column.getOrdinal(), column.getCatalog(), column.getSchema(), column.getTable(), column.getBaseTable(), column.getColumnName(), column.getBaseColumnName(), resolved.jdbcType, column.getProviderType(), resolved.typeName, resolved.precision, resolved.scale, column.isComputed(), column.isHidden(), column.isUnique(), column.isNullable(), column.isReadOnly(), column.isPrimaryKey(), column.isIdentity(), column.getDescription(), column.getProperties()));
            }
        }
        return columns.toArray(new ColumnInfo[0]);
    }
    
    @Override
    StatisticInfo[] getProcedures(final String catalog, final String schema) throws Exception {
        final BatchItem query = BatchItem.fromText("SELECT \n    SPECIFIC_CATALOG,\n    SPECIFIC_SCHEMA,\n    SPECIFIC_NAME,\n    ROUTINE_CATALOG,\n    ROUTINE_SCHEMA,\n    ROUTINE_NAME,\n    ROUTINE_TYPE,\n    CREATED,\n    LAST_ALTERED\nFROM\n    INFORMATION_SCHEMA.ROUTINES\nWHERE\n    (SPECIFIC_CATALOG = @Catalog\n        OR (@Catalog IS NULL))\n        AND (SPECIFIC_SCHEMA = @Owner\n        OR (@Owner IS NULL))\n        AND (SPECIFIC_NAME = @Name OR (@Name IS NULL))\n        AND (ROUTINE_TYPE = @Type OR (@Type IS NULL))\nORDER BY SPECIFIC_CATALOG , SPECIFIC_SCHEMA , SPECIFIC_NAME");
        final ParameterList parameters = new ParameterList();
        parameters.add(new Parameter("@Catalog", catalog));
        parameters.add(new Parameter("@Owner", schema));
        parameters.add(new Parameter("@Name", null));
        parameters.add(new Parameter("@Type", "PROCEDURE"));
        final RawBatchEntry rawBatchEntry = new RawBatchEntry(factory, this.options, QueryHelper.substitute(query, parameters));
        final ArrayList<StatisticInfo> list = new ArrayList<StatisticInfo>();
        final ReplyReader reader = rawBatchEntry.execute();
        while (reader.next()) {
            list.add(new StatisticInfo((String)reader.get("ROUTINE_CATALOG"), (String)reader.get("ROUTINE_SCHEMA"), (String)reader.get("ROUTINE_NAME"), (String)reader.get("ROUTINE_TYPE"), null, null));
        }
        reader.close();
        return list.toArray(new StatisticInfo[0]);
    }
    
    /**
     * Reads one procedure's parameters through sp_sproc_columns_100, whose positional arguments
     * are name, owner, catalog and parameter name; a null parameter name returns every parameter.
     * Each row becomes a PrivilegeInfo with a zero-based ordinal, a qualified name and sizes
     * resolved from server values or type defaults.
     */
    @Override
    PrivilegeInfo[] getProcedureColumns(final String qualifier, final String owner, final String name) throws Exception {
        final BatchItem query = BatchItem.fromText("EXEC sp_sproc_columns_100 @Name, @Owner, @Catalog, @Parameter");
        final ParameterList parameters = new ParameterList();
        parameters.add(new Parameter("@Catalog", qualifier));
        parameters.add(new Parameter("@Owner", owner));
        parameters.add(new Parameter("@Name", name));
        parameters.add(new Parameter("@Parameter", null));
        final ReplyReader reader = new RawBatchEntry(factory, this.options, QueryHelper.substitute(query, parameters)).execute();
        final ArrayList<PrivilegeInfo> list = new ArrayList<PrivilegeInfo>();
        String numberedName = null;
        // Rows may name the procedure with a ;1 suffix. Example: a caller passing GetOrders gives
        // numberedName GetOrders;1, and any row named getorders;1 (compared case-insensitively) is
        // reported back as GetOrders. A name already ending in ;1 is left as it is.
        if (!StringUtil.isNullOrEmpty(name) && !StringUtil.endsWith(name, ";1", false)) {
            numberedName = name + ";1";
        }
        while (reader.next()) {
            final Integer ordinal = (Integer)reader.get("ORDINAL_POSITION");
            final String procedureQual = (String)reader.get("PROCEDURE_QUALIFIER");
            final String procedureOwn = (String)reader.get("PROCEDURE_OWNER");
            String procedureName = (String)reader.get("PROCEDURE_NAME");
            if (StringUtil.equalsIgnoreCase(numberedName, procedureName)) {
                procedureName = name;
            }
            final short columnType = (short)reader.get("COLUMN_TYPE");
            final String procedureColumnName = (String)reader.get("COLUMN_NAME");
            String nativeDataType = (String)reader.get("TYPE_NAME");
            final short dataType = (short)reader.get("DATA_TYPE");
            List<String> userDefinedType = null;
            // A DATA_TYPE of -153 makes the code treat the parameter as a table type: the server's
            // type name moves into USER_DEFINED_TYPE_NAME and the native type becomes "table type"
            // before the JDBC mapping.
            if (dataType == -153) {
                userDefinedType = new ArrayList<String>();
                userDefinedType.add("USER_DEFINED_TYPE_NAME");
                userDefinedType.add(nativeDataType);
                nativeDataType = "table type";
            }
            final int jdbcTypeOf = SqlHelpers.jdbcTypeOf(nativeDataType);
            // CHAR_OCTET_LENGTH wins when present; otherwise TypeSizes supplies the default length
            // for the mapped JDBC type.
            Integer length = (reader.get("CHAR_OCTET_LENGTH") != null) ? ((Integer)reader.get("CHAR_OCTET_LENGTH")).intValue() : TypeSizes.defaultLength(jdbcTypeOf);
            // A VARCHAR (JDBC 12) with length 0 is given 2147483646.
            if (jdbcTypeOf == 12 && length.intValue() == 0) {
                length = 2147483646;
            }
            // Length and default scale are passed as strings. In the returned array, index 1 holds
            // precision and index 2 holds scale.
            final int[] sizes = TypeSizes.resolveSizes(jdbcTypeOf, length + "", TypeSizes.defaultScale(jdbcTypeOf) + "");
            // unsetValue marks an absent PRECISION. Only a present value, converted to an int,
            // overrides the resolved precision.
            final Integer precision = (reader.get("PRECISION") != null) ? ((Integer)TypeConverter.INSTANCE.convert(TypeConverter.INSTANCE.normalize(reader.get("PRECISION")), 4, 0)) : unsetValue;
            if (precision != null && precision != unsetValue) {
                sizes[1] = precision;
            }
            final Integer scale = (reader.get("SCALE") != null) ? ((Integer)TypeConverter.INSTANCE.convert(TypeConverter.INSTANCE.normalize(reader.get("SCALE")), 4, 0)) : unsetValue;
            if (scale != null && scale != unsetValue) {
                sizes[2] = scale;
            }
            // Server ordinals start at 1, so ordinal 1 becomes 0. The two boolean arguments are
            // always true and false here.
            list.add(new PrivilegeInfo(ordinal.intValue() - 1, SqlHelpers.qualifiedName(procedureQual, procedureOwn, procedureName, procedureColumnName), procedureQual, procedureOwn, procedureName, procedureColumnName, columnType, jdbcTypeOf, length.intValue(), sizes[1], sizes[2], true, false, nativeDataType, null, userDefinedType));
        }
        reader.close();
        return list.toArray(new PrivilegeInfo[0]);
    }
    
    /**
     * Reads index entries through sys.sp_statistics and returns nothing when batching is off.
     * Columns are read by position: 0-2 table qualifier, owner and name, 3 a flag where 0 means
     * unique, 5 index name, 6 a type number, 7 position within the index, 8 column name and 9 an
     * ordering value.
     */
    @Override
    ForeignKeyInfo[] getIndexes(final String table_qualifier, final String table_owner, final String table_name) throws Exception {
        if (!this.options.getSettings().enableBatching) {
            return new ForeignKeyInfo[0];
        }
        final StringBuilder sb = new StringBuilder();
        appendExec(sb, "[", "]", table_qualifier, "sp_statistics", new String[] { "table_name", table_name, "table_owner", table_owner, "table_qualifier", table_qualifier });
        final RawBatchEntry rawBatchEntry = new RawBatchEntry(factory, this.options, sb.toString());
        // Declared outside the try so the finally block can close the reader even when execute
        // succeeds and a later row fails.
        ReplyReader reader = null;
        final ArrayList<ForeignKeyInfo> list = new ArrayList<ForeignKeyInfo>();
        try {
            reader = rawBatchEntry.execute();
            String indexName = null;
            String position = null;
            while (reader.next()) {
                indexName = asString(reader.get(5));
                position = asString(reader.get(7));
                // Rows without an index name are skipped, so only rows tied to a named index are
                // returned.
                if (StringUtil.isNullOrEmpty(indexName)) {
                    continue;
                }
                // A missing uniqueness value parses to -1 and so counts as not unique. A missing
                // position defaults to 1 and becomes the zero-based 0.
                list.add(new ForeignKeyInfo(asString(reader.get(0)), asString(reader.get(1)), asString(reader.get(2)), indexName, asString(reader.get(8)), StringUtil.parseInt(asString(reader.get(3)), -1) == 0, false, StringUtil.parseInt(asString(reader.get(6)), 0), asString(reader.get(9)), StringUtil.parseInt(position, 1) - 1, null));
            }
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
        return list.toArray(new ForeignKeyInfo[0]);
    }
    
    /**
     * Runs sys.sp_pkeys and returns nothing without batching. Column 4 is read as the key sequence
     * (a short), 5 as the key name and 0-3 as qualifier, owner, table and column.
     */
    @Override
    PrimaryKeyInfo[] getPrimaryKeys(final String table_qualifier, final String table_owner, final String table_name) throws Exception {
        if (!this.options.getSettings().enableBatching) {
            return new PrimaryKeyInfo[0];
        }
        final StringBuilder sb = new StringBuilder();
        appendExec(sb, "[", "]", table_qualifier, "sp_pkeys", new String[] { "table_name", table_name, "table_owner", table_owner, "table_qualifier", table_qualifier });
        final RawBatchEntry rawBatchEntry = new RawBatchEntry(factory, this.options, sb.toString());
        ReplyReader reader = null;
        final ArrayList<PrimaryKeyInfo> list = new ArrayList<PrimaryKeyInfo>();
        try {
            reader = rawBatchEntry.execute();
            while (reader.next()) {
                // The key sequence at index 4 is cast straight to short, so that column must
                // arrive as a Short.
                list.add(new PrimaryKeyInfo((short)reader.get(4), (String)reader.get(5), (String)reader.get(0), (String)reader.get(1), (String)reader.get(2), (String)reader.get(3), null));
            }
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
        return list.toArray(new PrimaryKeyInfo[0]);
    }
    
    /**
     * Runs sys.sp_fkeys in one of two directions and returns nothing without batching. The given
     * table fills either the primary-key arguments or the foreign-key arguments, and the other
     * three stay NULL.
     */
    @Override
    IndexInfo[] getForeignKeys(final String table_qualifier, final String table_owner, final String table_name, final int direction) throws Exception {
        if (!this.options.getSettings().enableBatching) {
            return new IndexInfo[0];
        }
        String pktable_qualifier = null;
        String pktable_owner = null;
        String pktable_name = null;
        String fktable_qualifier = null;
        String fktable_owner = null;
        String fktable_name = null;
        // Direction 2 treats the table as the referenced primary-key side. Any other value treats
        // it as the referencing foreign-key side. Example: direction 2 for Orders finds keys in
        // other tables that point at Orders.
        if (direction == 2) {
            pktable_qualifier = table_qualifier;
            pktable_owner = table_owner;
            pktable_name = table_name;
        }
        else {
            fktable_qualifier = table_qualifier;
            fktable_owner = table_owner;
            fktable_name = table_name;
        }
        final StringBuilder sb = new StringBuilder();
        // The catalog still becomes the EXEC prefix in both directions, so the procedure runs in
        // the given table's database.
        appendExec(sb, "[", "]", table_qualifier, "sp_fkeys", new String[] { "pktable_qualifier", pktable_qualifier, "pktable_owner", pktable_owner, "pktable_name", pktable_name, "fktable_qualifier", fktable_qualifier, "fktable_owner", fktable_owner, "fktable_name", fktable_name });
        final RawBatchEntry rawBatchEntry = new RawBatchEntry(factory, this.options, sb.toString());
        ReplyReader reader = null;
        final ArrayList<IndexInfo> list = new ArrayList<IndexInfo>();
        try {
            reader = rawBatchEntry.execute();
            while (reader.next()) {
                // Column 8 must arrive as a Short. Columns 0-7 go in order and then 12 and 11 in
                // that order. A missing or unparsable column 13 becomes 0.
                list.add(new IndexInfo((short)reader.get(8), asString(reader.get(0)), asString(reader.get(1)), asString(reader.get(2)), asString(reader.get(3)), asString(reader.get(4)), asString(reader.get(5)), asString(reader.get(6)), asString(reader.get(7)), asString(reader.get(12)), asString(reader.get(11)), StringUtil.parseInt(asString(reader.get(13)), 0), null));
            }
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
        return list.toArray(new IndexInfo[0]);
    }
    
    /**
     * Lists tables through sys.sp_tables or INFORMATION_SCHEMA.TABLES. A row with no remark
     * borrows its description from the cached extended-property list, and when includeTableTypes
     * is off, BASE TABLE is reported as TABLE.
     */
    @Override
    RuleInfo[] getTables(final String table_qualifier, final String table_owner, final String table_name, final String[] tableTypes) throws Exception {
        // Loaded once, on the first call made while a table extended-property name is configured.
        if (this.options.getSettings().tableExtendedProperty != null && this.options.getSettings().tableExtendedProperty.length() > 0 && this.tableDescriptions == null) {
            this.tableDescriptions = this.loadTableDescriptions(this.options.getSettings().tableExtendedProperty);
        }
        final StringBuilder sb = new StringBuilder();
        if (this.options.getSettings().enableBatching) {
            String typeList = null;
            // The type list is built in the same builder and then cleared before the EXEC text is
            // written. Example: TABLE and VIEW give 'TABLE','VIEW', which appendExec then passes
            // as one escaped string value.
            if (tableTypes != null && tableTypes.length != 0) {
                for (int i = 0; i < tableTypes.length; ++i) {
                    if (i > 0) {
                        sb.append(",");
                    }
                    sb.append("'").append(tableTypes[i]).append("'");
                }
                typeList = sb.toString();
            }
            sb.setLength(0);
            appendExec(sb, "[", "]", table_qualifier, "sp_tables", new String[] { "table_name", table_name, "table_owner", table_owner, "table_qualifier", table_qualifier, "table_type", typeList });
        }
        else {
            final BatchItem query = BatchItem.fromText("SELECT\n        TABLE_CATALOG,\n        TABLE_SCHEMA ,\n        TABLE_NAME   ,\n        TABLE_TYPE   ,\n        ''   AS REMARK\nFROM\n        INFORMATION_SCHEMA.TABLES\nWHERE\n        (\n                TABLE_CATALOG = @Catalog\n        OR      (\n                        @Catalog IS NULL))\nAND     (\n                TABLE_SCHEMA LIKE @Owner\n        OR      (\n                        @Owner IS NULL))\nAND     (\n                TABLE_NAME LIKE @Name\n        OR      (\n                        @Name IS NULL))\nAND     (\n                TABLE_TYPE = @TableType\n        OR      (\n                        @TableType IS NULL))");
            final ParameterList parameters = new ParameterList();
            parameters.add(new Parameter("@Catalog", table_qualifier));
            parameters.add(new Parameter("@Owner", table_owner));
            parameters.add(new Parameter("@Name", table_name));
            // The catalog view can filter by only one type. No types, or two or more, send NULL
            // and return every type. A single TABLE is translated to the view's BASE TABLE.
            if (tableTypes != null && tableTypes.length >= 2 || tableTypes == null || tableTypes.length == 0) {
                parameters.add(new Parameter("@TableType", null));
            }
            else if (StringUtil.equalsIgnoreCase("TABLE", tableTypes[0])) {
                parameters.add(new Parameter("@TableType", "BASE TABLE"));
            }
            else {
                parameters.add(new Parameter("@TableType", tableTypes[0]));
            }
            sb.append(QueryHelper.substitute(query, parameters));
        }
        final RawBatchEntry rawBatchEntry = new RawBatchEntry(factory, this.options, sb.toString());
        final ArrayList<RuleInfo> list = new ArrayList<RuleInfo>();
        ReplyReader reader = null;
        try {
            reader = rawBatchEntry.execute();
            while (reader.next()) {
                // Each of the first five columns is read by position and turned into text with
                // toString. A null stays null.
                final Object catalogValue = reader.get(0);
                String catalog = null;
                if (catalogValue != null) {
                    catalog = catalogValue.toString();
                }
                final Object schemaValue = reader.get(1);
                String schema = null;
                if (schemaValue != null) {
                    schema = schemaValue.toString();
                }
                final Object nameValue = reader.get(2);
                String tableName = null;
                if (nameValue != null) {
                    tableName = nameValue.toString();
                }
                final Object typeValue = reader.get(3);
                String tableType = null;
                if (typeValue != null) {
                    tableType = typeValue.toString();
                }
                final Object remarksValue = reader.get(4);
                String remarks = null;
                if (remarksValue != null) {
                    remarks = remarksValue.toString();
                }
                // Only a null remark is filled from the cache. The match needs exact,
                // case-sensitive schema and table names, and the first match wins.
                if (remarks == null && this.tableDescriptions != null) {
                    for (final TableDescription tableDescription : this.tableDescriptions) {
                        if (tableDescription.schemaName.equals(schema) && tableDescription.tableName.equals(tableName)) {
                            remarks = tableDescription.description;
                            break;
                        }
                    }
                }
                // With includeTableTypes off, BASE TABLE is rewritten to TABLE; with it on, the
                // server's own type text is kept.
                if (!this.options.getSettings().includeTableTypes && StringUtil.equalsIgnoreCase("BASE TABLE", tableType)) {
                    tableType = "TABLE";
                }
                list.add(new RuleInfo(catalog, schema, tableName, tableType, null, remarks, false, null));
            }
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
        return list.toArray(new RuleInfo[0]);
    }
    
    public static void appendExec(final StringBuilder sb, final String openQuote, final String closeQuote, final String catalog, final String procedure, final String[] arguments) {
        sb.append("EXEC ");
        // A null or empty catalog leaves no prefix, so the procedure resolves in the current
        // database.
        if (!StringUtil.isNullOrEmpty(catalog)) {
            appendQuoted(sb, catalog, openQuote, closeQuote);
            sb.append(SqlSyntax.NAME_SEPARATOR);
        }
        sb.append("sys.").append(procedure);
        if (arguments != null && arguments.length > 0) {
            for (int count = arguments.length / 2, j = 0; j < count; ++j) {
                if (j > 0) {
                    sb.append(",");
                }
                final String argumentName = arguments[2 * j];
                final String value = arguments[2 * j + 1];
                sb.append(" @").append(argumentName).append(" = ");
                // A null value becomes the SQL literal NULL, which the procedures treat as no
                // filter.
                if (value == null) {
                    sb.append("NULL");
                }
                else {
                    // The N prefix makes the escaped literal Unicode; appendEscaped is given the
                    // single quote as the character to escape.
                    sb.append("N");
                    SqlQuoting.appendEscaped(sb, value, new Character[] { Character.valueOf('\'') });
                }
            }
        }
    }
    
    /**
     * Appends the name between the given quotes. Nothing is appended when the builder or the name
     * is null. The choice of which character to double depends on openQuote alone.
     */
    private static void appendQuoted(final StringBuilder sb, final String name, final String openQuote, final String closeQuote) {
        if (sb == null || name == null) {
            return;
        }
        sb.append(openQuote);
        for (int i = 0; i < name.length(); ++i) {
            final char ch = name.charAt(i);
            // a closing quote inside the name is doubled
            if ((StringUtil.equalsIgnoreCase("[", openQuote) && ch == ']') || (StringUtil.equalsIgnoreCase("\"", openQuote) && ch == '\"')) {
                sb.append(ch);
            }
            sb.append(ch);
        }
        sb.append(closeQuote);
    }
    
    /**
     * Sized for the name plus the two quote characters.
     */
    private static String quoteName(final String name, final String openQuote, final String closeQuote) {
        final StringBuilder sb = new StringBuilder(name.length() + 2);
        appendQuoted(sb, name, openQuote, closeQuote);
        return sb.toString();
    }
    
    @Override
    SchemaInfo[] getSchemas(final String catalog) throws Exception {
        String prefix = "";
        if (!StringUtil.isNullOrEmpty(catalog)) {
            prefix = quoteName(catalog, "[", "]") + ".";
        }
        final StringBuilder sb = new StringBuilder();
        // Null properties, or includeSystemSchemas set, list every row of sys.schemas. Otherwise
        // DISTINCT names are returned only for schemas that own at least one object in
        // sys.all_objects.
        if (this.properties == null || this.properties.includeSystemSchemas) {
            sb.append("SELECT NAME FROM ").append(prefix + "sys.schemas");
        }
        else {
            sb.append("SELECT DISTINCT s.name FROM ").append(prefix + "sys.schemas s ");
            // The LEFT OUTER JOIN on MS_Description keeps schemas without a description; only the
            // INNER JOIN on objects narrows the rows.
            sb.append("LEFT OUTER JOIN ").append(prefix + "sys.extended_properties ep ");
            sb.append("ON ep.class=3 AND ep.major_id=s.schema_id AND ep.minor_id=0 AND ep.name='MS_Description'");
            sb.append("INNER JOIN ").append(prefix + "sys.all_objects o ").append("ON s.schema_id=o.schema_id");
        }
        final RawBatchEntry rawBatchEntry = new RawBatchEntry(factory, this.options, sb.toString());
        final ArrayList<SchemaInfo> list = new ArrayList<SchemaInfo>();
        final ReplyReader reader = rawBatchEntry.execute();
        while (reader.next()) {
            list.add(new SchemaInfo(catalog, (String)reader.get(0), null));
        }
        reader.close();
        return list.toArray(new SchemaInfo[0]);
    }
    
    @Override
    NameValueList[] getCatalogs() throws Exception {
        final BatchItem query = BatchItem.fromText("SELECT \n    name, database_id, create_date\nFROM\n    master.sys.databases\nWHERE\n    (name = @Name OR (@Name IS NULL))");
        final ParameterList parameters = new ParameterList();
        parameters.add(new Parameter("@Name", null));
        final RawBatchEntry rawBatchEntry = new RawBatchEntry(factory, this.options, QueryHelper.substitute(query, parameters));
        final ArrayList<String> list = new ArrayList<String>();
        final ReplyReader reader = rawBatchEntry.execute();
        while (reader.next()) {
            list.add((String)reader.get(0));
        }
        reader.close();
        return NameValueList.fromNames(list.toArray(new String[0]));
    }
    
    /**
     * Builds one ResultColumnInfo per value slot. Each slot's array index becomes its ordinal, and
     * any unsupported slot type makes the whole call throw.
     */
    static ResultColumnInfo[] createColumns(final TypeInfoProvider provider, final ValueSlot[] slots, final LoginSettings connectionSettings2) throws Exception {
        final ResultColumnInfo[] columns = new ResultColumnInfo[slots.length];
        for (int i = 0; i < slots.length; ++i) {
            columns[i] = createColumn(provider, i, slots[i], connectionSettings2);
        }
        return columns;
    }
    
    /**
     * Maps one value slot to a ResultColumnInfo. Table names come from the slot's name parts,
     * flags from its bit fields, and the JDBC code and sizes from a switch on the SQL type id. The
     * provider then finalizes the type name and sizes.
     */
    private static ResultColumnInfo createColumn(final TypeInfoProvider provider, final int ordinal, final ValueSlot valueSlot, final LoginSettings connectionSettings2) throws Exception {
        final SqlDataType sqlType = valueSlot.sqlType;
        String catalogName = null;
        String schemaName = "";
        String tableName = "";
        final String columnName = valueSlot.columnName;
        String[] nameParts = valueSlot.nameParts;
        // An empty or missing nameParts falls back to fallbackNames, which may itself be null.
        if (nameParts == null || nameParts.length == 0) {
            nameParts = valueSlot.fallbackNames;
        }
        // Names are read from the front. Example: ["db","dbo","Orders"] gives catalog db, schema
        // dbo and table Orders, while ["dbo","Orders"] leaves catalog null. With no parts, schema
        // and table stay empty strings.
        if (nameParts != null) {
            if (nameParts.length >= 3) {
                catalogName = nameParts[0];
                schemaName = nameParts[1];
                tableName = nameParts[2];
            }
            else if (nameParts.length >= 2) {
                schemaName = nameParts[0];
                tableName = nameParts[1];
            }
            else if (nameParts.length >= 1) {
                tableName = nameParts[0];
            }
        }
        // -99 stays in place when a width-dependent case below meets an unexpected length.
        int jdbcType = -99;
        final int length = (int)sqlType.maxLength;
        short precision = sqlType.precision;
        short scale = sqlType.scale;
        int columnSize = length;
        final boolean reserved1 = false;
        final boolean autoIncrement = false;
        // readOnly and definitelyWritable are read from bits 0x10 and 0x8 of flags. nullable and
        // writable are read from bits 1 and 0x8 of nullableFlags, where a cleared 0x8 means
        // writable.
        final boolean readOnly = (0x10 & valueSlot.flags) > 0;
        final boolean nullable = (1 & valueSlot.nullableFlags) > 0;
        final boolean writable = (0x8 & valueSlot.nullableFlags) <= 0;
        final boolean definitelyWritable = (0x8 & valueSlot.flags) > 0;
        final boolean reserved2 = false;
        boolean signed = false;
        // Each case sets the java.sql.Types code. Many also set columnSize or precision to -1 or
        // fixed values, so the provider does not use the raw byte length. Ids without a case
        // throw, with the numeric id as the message key.
        switch (sqlType.typeId) {
            case 31: {
                throw new Exception(Messages.get("NULLTYPE"));
            }
            case 34: {
                jdbcType = -4;
                break;
            }
            case 35:
            case 39:
            case 47:
            case 99:
            case 167:
            case 175:
            case 231:
            case 239: {
                jdbcType = 12;
                break;
            }
            case 36: {
                jdbcType = 1;
                columnSize = 36;
                break;
            }
            case 37:
            case 165: {
                jdbcType = -3;
                break;
            }
            // The byte width picks the integer type: 4 gives INTEGER, 2 SMALLINT, 1 TINYINT and 8
            // BIGINT. Any other width leaves -99.
            case 38: {
                if (length == 4) {
                    jdbcType = 4;
                }
                else if (length == 2) {
                    jdbcType = 5;
                }
                else if (length == 1) {
                    jdbcType = -6;
                }
                else if (length == 8) {
                    jdbcType = -5;
                }
                columnSize = -1;
                precision = -1;
                signed = true;
                break;
            }
            case 40: {
                jdbcType = 91;
                break;
            }
            case 41: {
                jdbcType = 92;
                break;
            }
            case 42: {
                jdbcType = 93;
                break;
            }
            case 43: {
                jdbcType = 93;
                break;
            }
            case 45:
            case 173: {
                jdbcType = -2;
                break;
            }
            case 48: {
                jdbcType = -6;
                columnSize = -1;
                precision = -1;
                signed = true;
                break;
            }
            case 50:
            case 104: {
                jdbcType = 16;
                columnSize = -1;
                precision = -1;
                break;
            }
            case 52: {
                jdbcType = 5;
                columnSize = -1;
                precision = -1;
                signed = true;
                break;
            }
            case 55:
            case 63: {
                throw new Exception(Messages.get("DECIMALTYPE"));
            }
            case 56: {
                jdbcType = 4;
                columnSize = -1;
                precision = -1;
                signed = true;
                break;
            }
            case 58: {
                jdbcType = 93;
                scale = 0;
                columnSize = -1;
                break;
            }
            case 59: {
                jdbcType = 6;
                columnSize = -1;
                precision = -1;
                signed = true;
                break;
            }
            case 60: {
                jdbcType = 3;
                columnSize = -1;
                precision = 19;
                scale = 4;
                signed = true;
                break;
            }
            case 61: {
                jdbcType = 93;
                columnSize = -1;
                scale = 3;
                break;
            }
            case 62: {
                jdbcType = 8;
                columnSize = -1;
                precision = -1;
                signed = true;
                break;
            }
            case 98: {
                jdbcType = -3;
                // When ignoreSqlVariant is set, this type is reported as VARCHAR instead of
                // VARBINARY.
                if (connectionSettings2.ignoreSqlVariant) {
                    jdbcType = 12;
                }
                break;
            }
            case 106:
            case 108: {
                jdbcType = 3;
                signed = true;
                break;
            }
            case 109: {
                // Width 4 gives Types.FLOAT (6) and width 8 gives Types.DOUBLE (8). Other widths
                // leave -99 while still marking the column signed.
                if (length == 4) {
                    jdbcType = 6;
                }
                else if (length == 8) {
                    jdbcType = 8;
                }
                columnSize = -1;
                precision = -1;
                signed = true;
                break;
            }
            case 110: {
                jdbcType = 3;
                // DECIMAL sizes follow the byte width: 4 bytes give precision 10 and scale 4, 8
                // bytes give 19 and 4. Other widths keep the slot's own precision and scale.
                if (length == 4) {
                    columnSize = -1;
                    precision = 10;
                    scale = 4;
                }
                else if (length == 8) {
                    columnSize = -1;
                    precision = 19;
                    scale = 4;
                }
                signed = true;
                break;
            }
            case 111: {
                jdbcType = 93;
                // A 4-byte value gets scale 0 and any other width gets scale 3. Both are
                // TIMESTAMP.
                if (length == 4) {
                    scale = 0;
                    break;
                }
                scale = 3;
                break;
            }
            case 122: {
                jdbcType = 3;
                columnSize = -1;
                precision = 10;
                scale = 4;
                signed = true;
                break;
            }
            case 127: {
                jdbcType = -5;
                columnSize = -1;
                precision = -1;
                signed = true;
                break;
            }
            case 240: {
                jdbcType = -3;
                // Column size comes from the nested type reader's maxLength, not the slot's own
                // length.
                columnSize = sqlType.typeReader.maxLength;
                break;
            }
            case 241: {
                jdbcType = 12;
                columnSize = Integer.MAX_VALUE;
                break;
            }
            default: {
                throw new Exception(Messages.get(sqlType.typeId + ""));
            }
        }
        // Provider properties as a flat name/value list. Types marked signed report IsUnsigned
        // false; all others, text and binary included, report true.
        final List<String> list = new ArrayList<String>();
        list.add("IsUnsigned");
        list.add(signed ? "false" : "true");
        final DataTypeInfo info = provider.createDataType(jdbcType, columnSize, precision, scale);
        return new ResultColumnInfo(ordinal, catalogName, schemaName, tableName, tableName, columnName, columnName, info.jdbcType, 0, info.typeName, info.precision, info.scale, reserved1, autoIncrement, readOnly, nullable, writable, definitelyWritable, reserved2, "", null, list);
    }
    
    /**
     * Clears sizes that do not apply to a JDBC type before the channel's TypeInfoProvider builds
     * the DataTypeInfo. DATE loses all three values, TIME and TIMESTAMP keep only scale, and
     * NUMERIC and DECIMAL lose only length.
     */
    private DataTypeInfo getDataType(final int jdbcType, int length, int precision, int scale) throws Exception {
        switch (jdbcType) {
            case Types.DATE: {
                length = -1;
                precision = -1;
                scale = -1;
                break;
            }
            case Types.TIME:
            case Types.TIMESTAMP: {
                length = -1;
                precision = -1;
                break;
            }
            case Types.NUMERIC:
            case Types.DECIMAL: {
                length = -1;
                break;
            }
            case Types.VARCHAR: {
                // VARCHAR prefers a positive precision as its length and maps a zero length to
                // Integer.MAX_VALUE. Example: precision 50 with length 100 gives 50, and precision
                // 0 with length 0 gives Integer.MAX_VALUE.
                length = ((precision > 0) ? precision : ((length == 0) ? Integer.MAX_VALUE : length));
                break;
            }
        }
        return this.channel.getTypeInfoProvider().createDataType(jdbcType, length, precision, scale);
    }
    
    /**
     * Loads every column-level extended property with the given name across the current database,
     * ordered by schema and table. Each row becomes a ColumnDescription of schema, table, column
     * and value, with the value cast to String. Single quotes in the name are doubled before it is
     * placed in the quoted literal, so a'b is sent as a''b.
     */
    private ArrayList<ColumnDescription> loadColumnDescriptions(final String propertyName) throws Exception {
        final ArrayList<ColumnDescription> list = new ArrayList<ColumnDescription>();
        final ReplyReader reader = new RawBatchEntry(factory, this.options, StringUtil.format("SELECT\n        SCHEMA_NAME(o.schema_id) AS SchemaName       ,\n        o.name                   AS TableName,\n        c.name                   AS ColumnName,\n        e.value                  AS ColumnDescription\nFROM\n        sys.extended_properties e\nINNER JOIN\n        sys.all_columns c\nON\n        e.major_id = c.object_id\nAND     e.minor_id = c.column_id\nINNER JOIN\n        sys.objects o\nON\n        c.object_id = o.object_id\nWHERE e.name = '{0}'\nORDER BY SchemaName, TableName", propertyName.replace("'", "''"))).execute();
        while (reader.next()) {
            list.add(new ColumnDescription((String)reader.get(0), (String)reader.get(1), (String)reader.get(2), (String)reader.get(3)));
        }
        reader.close();
        return list;
    }
    
    /**
     * Loads object-level extended properties (minor_id 0) with the given name for any object type,
     * with quotes in the name doubled as in the column loader. Each row becomes a TableDescription
     * of schema, table and value, in the order the server returns them.
     */
    private ArrayList<TableDescription> loadTableDescriptions(final String propertyName) throws Exception {
        final ArrayList<TableDescription> list = new ArrayList<TableDescription>();
        final ReplyReader reader = new RawBatchEntry(factory, this.options, StringUtil.format("SELECT\n        SCHEMA_NAME(o.schema_id) AS SchemaName,\n\t\to.name                   AS TableName,\n        e.value                  AS TableDescription\n\nFROM\n        sys.extended_properties e\nINNER JOIN\n        sys.objects o\nON\n        e.major_id = o.object_id WHERE e.minor_id = 0 AND e.name = '{0}'", propertyName.replace("'", "''"))).execute();
        while (reader.next()) {
            list.add(new TableDescription((String)reader.get(0), (String)reader.get(1), (String)reader.get(2)));
        }
        reader.close();
        return list;
    }
}
