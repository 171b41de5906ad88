package VelreBex;

/**
 * The columns of the current result, from its COLMETADATA token; a row holds one value a column.
 */
public class ColumnMetadata
{
    public final ValueSlot[] columns;
    public final int columnCount;
    public final int valueCount;

    public ColumnMetadata(ValueSlot[] columns)
    {
        this.columns = columns;
        this.columnCount = this.valueCount = columns.length;
    }
}
