package VelreBex;

import java.util.Hashtable;

/**
 * A column of a table, as the metadata queries return it (DatabaseMetaData.getColumns).
 * The column size is kept once: getPrecision, getLength, getColumnSize and getSize all read it.
 */
public class ColumnInfo implements ColumnDef
{
    private final int ordinal;
    private final String catalog;
    private final String schema;
    private final String table;
    private final String baseTable;
    private final String columnName;
    private final String baseColumnName;
    private final int dataType;
    private final int providerType;
    private final String typeName;
    private final int precision;
    private final int scale;
    private final boolean computed;
    private final boolean hidden;
    private final boolean unique;
    private final boolean nullable;
    private final boolean readOnly;
    private final boolean primaryKey;
    private final boolean identity;
    private final String description;
    private final String defaultValue;
    private final Hashtable<String, String> properties;

    public ColumnInfo(int ordinal, String catalog, String schema, String table, String baseTable, String columnName, String baseColumnName, int dataType, int providerType, String typeName, int precision, int scale, boolean computed, boolean hidden, boolean unique, boolean nullable, boolean readOnly, boolean primaryKey, boolean identity, String description, String defaultValue, Hashtable<String, String> properties)
    {
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.baseTable = baseTable;
        this.columnName = columnName;
        this.baseColumnName = baseColumnName;
        this.dataType = dataType;
        this.providerType = providerType;
        this.typeName = typeName;
        this.precision = precision;
        this.scale = scale;
        this.computed = computed;
        this.hidden = hidden;
        this.unique = unique;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.primaryKey = primaryKey;
        this.identity = identity;
        this.description = description;
        this.defaultValue = defaultValue;
        this.properties = properties;
    }

    // A column known by its name, type and size alone.
    public ColumnInfo(String columnName, int dataType, int size)
    {
        this(0, null, null, null, columnName, dataType, null, size, 0, false, false, false, true, false, false, false, null, null, new Hashtable<String, String>());
    }

    // A column read from the server: its table and name are also its base table and name.
    public ColumnInfo(int ordinal, String catalog, String schema, String table, String columnName, int dataType, String typeName, int precision, int scale, boolean computed, boolean hidden, boolean unique, boolean nullable, boolean readOnly, boolean primaryKey, boolean identity, String description, String defaultValue, Hashtable<String, String> properties)
    {
        this(ordinal, catalog, schema, table, table, columnName, columnName, dataType, 0, typeName, precision, scale, computed, hidden, unique, nullable, readOnly, primaryKey, identity, description, defaultValue, properties);
    }

    // A column by its JDBC type and the sizes given (-1: none), its type name and column size as TypeInfoProvider describes them.
    public ColumnInfo(int ordinal, String catalog, String schema, String table, String baseTable, String columnName, String baseColumnName, int dataType, int length, int precision, int scale, boolean computed, boolean hidden, boolean unique, boolean nullable, boolean readOnly, boolean primaryKey, boolean identity, String description, String defaultValue, Hashtable<String, String> properties)
    {
        this(ordinal, catalog, schema, table, baseTable, columnName, baseColumnName, dataType, 0, new TypeInfoProvider().createDataType(dataType, length, precision, scale).typeName, new TypeInfoProvider().createDataType(dataType, length, precision, scale).precision, Math.max(scale, 0), computed, hidden, unique, nullable, readOnly, primaryKey, identity, description, defaultValue, properties);
    }

    // A copy of the column with the given values; the default value is kept.
    public static ColumnInfo copyOf(ColumnInfo column, int ordinal, String catalog, String schema, String table, String baseTable, String columnName, String baseColumnName, int dataType, int providerType, String typeName, int precision, int scale, boolean computed, boolean hidden, boolean unique, boolean nullable, boolean readOnly, boolean primaryKey, boolean identity, String description, Hashtable<String, String> properties)
    {
        return new ColumnInfo(ordinal, catalog, schema, table, baseTable, columnName, baseColumnName, dataType, providerType, typeName, precision, scale, computed, hidden, unique, nullable, readOnly, primaryKey, identity, description, column.defaultValue, properties);
    }

    public int getOrdinal() { return this.ordinal; }

    public String getCatalog() { return this.catalog; }

    public String getCatalogName() { return this.catalog; }

    public String getSchema() { return this.schema; }

    public String getSchemaName() { return this.schema; }

    public String getTable() { return this.table; }

    public String getTableName() { return this.table; }

    public String getBaseTable() { return this.baseTable; }

    public String getColumnName() { return this.columnName; }

    public String getName() { return this.columnName; }

    public String getBaseColumnName() { return this.baseColumnName; }

    public int getDataType() { return this.dataType; }

    public int getType() { return this.dataType; }

    /** The data type, as the engine's schema entries read it. */
    public int getIntValue() { return this.dataType; }

    public int getProviderType() { return this.providerType; }

    public String getTypeName() { return this.typeName; }

    public int getPrecision() { return this.precision; }

    public int getLength() { return this.precision; }

    public int getColumnSize() { return this.precision; }

    public int getSize() { return this.precision; }

    public int getScale() { return this.scale; }

    public boolean isComputed() { return this.computed; }

    public boolean isHidden() { return this.hidden; }

    public boolean isSelectable() { return !this.hidden; }

    public boolean isUnique() { return this.unique; }

    public boolean isNullable() { return this.nullable; }

    public boolean isReadOnly() { return this.readOnly; }

    public boolean isPrimaryKey() { return this.primaryKey; }

    public boolean isKeyColumn() { return this.primaryKey; }

    public boolean isIdentity() { return this.identity; }

    public boolean isFlagged() { return this.identity; }

    public String getDescription() { return this.description; }

    public Hashtable<String, String> getProperties() { return this.properties; }

    // A property of the column's metadata (such as internalcolumnname), or null.
    public String getAttribute(String name) { return this.properties == null ? null : this.properties.get(name); }
}
