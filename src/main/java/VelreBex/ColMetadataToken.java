package VelreBex;

/**
 * The codec's name for {@link ColumnMetadataToken}.
 */
public class ColMetadataToken extends ColumnMetadataToken
{
  public ColMetadataToken(ValueSlot[] columns)
  {
    super(columns);
  }
}
