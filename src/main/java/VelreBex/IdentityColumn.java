package VelreBex;

/**
 * An identity column: a row of the query on sys.all_columns where is_identity = 1.
 */
class IdentityColumn
{
    final String columnName;

    private IdentityColumn(String columnName)
    {
        this.columnName = columnName;
    }

    static IdentityColumn fromRow(TokenStreamParser2 reader) throws Exception
    {
        return new IdentityColumn((String)reader.get("COLUMN_NAME"));
    }
}
