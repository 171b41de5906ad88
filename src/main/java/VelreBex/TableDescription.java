package VelreBex;

/**
 * The description of a table, from the extended property that the TableExtendedProperty setting names.
 */
class TableDescription
{
    final String schemaName;
    final String tableName;
    final String description;

    TableDescription(String schemaName, String tableName, String description)
    {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.description = description;
    }
}
