package VelreBex;

/**
 * ORDER (0xA9): the ordinals of the columns the result is sorted by.
 */
public class ColumnOrderToken extends Element
{
  public final int[] columns;

  public ColumnOrderToken(int[] columns)
  {
    super(169);
    this.columns = columns;
  }
}
