package VelreBex;

/**
 * An identity column: a row of the query on sys.all_columns where is_identity = 1.
 */
class IdentityColumn
{
    final String schemaName;
    final String tableName;
    final String columnName;

    private IdentityColumn(String schemaName, String tableName, String columnName)
    {
        this.schemaName = schemaName;
        this.tableName = tableName;
        this.columnName = columnName;
    }

    static IdentityColumn fromRow(ReplyReader reader) throws Exception
    {
        return new IdentityColumn((String)reader.get("TABLE_SCHEMA"), (String)reader.get("TABLE_NAME"), (String)reader.get("COLUMN_NAME"));
    }
}
