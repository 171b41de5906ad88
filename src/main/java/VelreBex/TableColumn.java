package VelreBex;

/**
 * A column of a table at a place in a statement (the INSERT path numbers the columns it sends), with
 * the name, type and sizes it is sent with; the rest is the table's column.
 */
public class TableColumn extends ColumnInfo
{
    public TableColumn(int ordinal, String name, int dataType, int columnSize, int scale, ColumnInfo column)
    {
        super(ordinal, column.getCatalog(), column.getSchema(), column.getTable(), column.getBaseTable(), name, column.getBaseColumnName(), dataType, column.getProviderType(), column.getTypeName(), columnSize, scale, column.isComputed(), column.isHidden(), column.isUnique(), column.isNullable(), column.isReadOnly(), column.isPrimaryKey(), column.isIdentity(), column.getDescription(), null, column.getProperties());
    }
}
