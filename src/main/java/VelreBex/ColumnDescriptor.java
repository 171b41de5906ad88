package VelreBex;

/**
 * A {@link TableColumn} as CatalogMetadataReader.getColumnInfos makes it.
 */
class ColumnDescriptor extends TableColumn
{
    private ColumnDescriptor(int ordinal, String name, int dataType, int columnSize, int scale, ColumnInfo column)
    {
        super(ordinal, name, dataType, columnSize, scale, column);
    }

    static ColumnDescriptor create(int ordinal, String name, int dataType, int columnSize, int scale, ColumnInfo column)
    {
        return new ColumnDescriptor(ordinal, name, dataType, columnSize, scale, column);
    }
}
