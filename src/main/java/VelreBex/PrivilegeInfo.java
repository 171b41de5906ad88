package VelreBex;

import java.util.List;

/**
 * A parameter of a stored procedure (DatabaseMetaData.getProcedureColumns, and the parameters of a
 * CALL), under the name the connection files give it. The properties are a flat name/value list.
 */
public class PrivilegeInfo
{
    public final int ordinal;
    public final String qualifiedName;
    public final String catalog;
    public final String schema;
    public final String procedureName;
    private final String name;
    private final int columnType;
    private final int dataType;
    private final int length;
    private final int precision;
    private final int scale;
    public final boolean nullable;
    public final boolean readOnly;
    private final String typeName;
    public final String defaultValue;
    private final List<String> properties;

    public PrivilegeInfo(int ordinal, String qualifiedName, String catalog, String schema, String procedureName, String name, int columnType, int dataType, int length, int precision, int scale, boolean nullable, boolean readOnly, String typeName, String defaultValue, List<String> properties)
    {
        this.ordinal = ordinal;
        this.qualifiedName = qualifiedName;
        this.catalog = catalog;
        this.schema = schema;
        this.procedureName = procedureName;
        this.name = name;
        this.columnType = columnType;
        this.dataType = dataType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.typeName = typeName;
        this.defaultValue = defaultValue;
        this.properties = properties;
    }

    public String getName() { return this.name; }

    // The parameter direction, as sp_sproc_columns gives it (2 and 4 are output).
    public int getColumnType() { return this.columnType; }

    public int getDataType() { return this.dataType; }

    public int getLength() { return this.length; }

    public int getPrecision() { return this.precision; }

    public int getScale() { return this.scale; }

    public String getTypeName() { return this.typeName; }

    public String getString(String key) { return NameValueUtil.findValue(this.properties, key); }
}
