package VelreBex;

/**
 * {@link ColumnMetadata} under the name that the data connection and RowStreamReader use.
 */
public class ResultMetadata extends ColumnMetadata
{
    public ResultMetadata(ValueSlot[] columns)
    {
        super(columns);
    }
}
