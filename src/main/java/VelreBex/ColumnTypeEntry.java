package VelreBex;

/**
 * The data type of a column as INFORMATION_SCHEMA.COLUMNS names it: a row of that view.
 */
class ColumnTypeEntry
{
    private final String catalog;
    private final String schema;
    private final String table;
    private final String column;
    private final String dataType;

    private ColumnTypeEntry(String catalog, String schema, String table, String column, String dataType)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.dataType = dataType;
    }

    static ColumnTypeEntry fromRow(ReplyReader reader) throws Exception
    {
        return new ColumnTypeEntry((String)reader.get("TABLE_CATALOG"), (String)reader.get("TABLE_SCHEMA"), (String)reader.get("TABLE_NAME"), (String)reader.get("COLUMN_NAME"), (String)reader.get("DATA_TYPE"));
    }

    /**
     * The data type if this entry is the given column, else null.
     */
    String findDataType(String catalog, String schema, String table, String column)
    {
        if (StringUtil.equalsIgnoreCase(this.catalog, catalog) && StringUtil.equalsIgnoreCase(this.schema, schema)
            && StringUtil.equalsIgnoreCase(this.table, table) && StringUtil.equalsIgnoreCase(this.column, column)) {
            return this.dataType;
        }
        return null;
    }
}
