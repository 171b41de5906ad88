package VelreBex;

/**
 * A column of a user-defined table type, as sys.table_types lists it.
 */
class TableTypeColumn
{
    private final String tableTypeName;
    private final String columnName;
    private final String dataType;
    private final short maxLength;
    private final byte precision;
    private final byte scale;

    TableTypeColumn(String tableTypeName, String columnName, String dataType, short maxLength, byte precision, byte scale)
    {
        this.tableTypeName = tableTypeName;
        this.columnName = columnName;
        this.dataType = dataType;
        this.maxLength = maxLength;
        this.precision = precision;
        this.scale = scale;
    }

    String getTableTypeName() { return tableTypeName; }

    String getColumnName() { return columnName; }

    String getDataType() { return dataType; }

    short getMaxLength() { return maxLength; }

    byte getPrecision() { return precision; }

    byte getScale() { return scale; }
}
