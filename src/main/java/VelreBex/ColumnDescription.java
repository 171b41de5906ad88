package VelreBex;

/**
 * The description of a column, from the extended property that the ColumnExtendedProperty setting names.
 */
class ColumnDescription
{
    final String schemaName;
    final String tableName;
    final String columnName;
    final String description;

    ColumnDescription(String schemaName, String tableName, String columnName, String description)
    {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.description = description;
    }
}
