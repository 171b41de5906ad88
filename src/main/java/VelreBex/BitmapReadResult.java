package VelreBex;

/**
 * An NBCROW (0xD2) was read: its null bitmap and values.
 */
public class BitmapReadResult extends ReadResult
{
  public final boolean[] nulls;
  public final Object[] values;

  public BitmapReadResult(boolean[] nulls, Object[] values)
  {
    super(210);
    this.nulls = nulls;
    this.values = values;
  }
}
