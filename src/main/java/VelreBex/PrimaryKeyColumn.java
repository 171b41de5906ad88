package VelreBex;

/**
 * A column of a table's primary key: a row of sp_pkeys.
 */
class PrimaryKeyColumn
{
    final String columnName;
    final String keyName;

    private PrimaryKeyColumn(String columnName, String keyName)
    {
        this.columnName = columnName;
        this.keyName = keyName;
    }

    static PrimaryKeyColumn fromRow(ReplyReader reader) throws Exception
    {
        return new PrimaryKeyColumn((String)reader.get("COLUMN_NAME"), (String)reader.get("PK_NAME"));
    }
}
