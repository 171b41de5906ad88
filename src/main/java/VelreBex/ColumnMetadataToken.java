package VelreBex;

/**
 * COLMETADATA (0x81): the columns of the rows that follow.
 */
public class ColumnMetadataToken extends Element
{
  public final ValueSlot[] columns;

  public ColumnMetadataToken(ValueSlot[] columns)
  {
    super(129);
    this.columns = columns;
  }
}
