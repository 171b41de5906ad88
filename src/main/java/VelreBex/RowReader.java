package VelreBex;

/**
 * The query path's names for the row readers of {@link TdsValueReader}.
 */
public class RowReader
{
  /**
   * ROW (0xD1): one value per column; the values go to {@code values}.
   */
  public static ReadResult readRow(TdsDataReader reader, ValueSlot[] columns, Object[] values, long version) throws Exception
  {
    return TdsValueReader.readParameters(reader, columns, values, version);
  }

  /**
   * NBCROW (0xD2): a null bitmap, then the values of the columns that are not NULL.
   */
  public static ReadResult readNbcRow(TdsDataReader reader, ValueSlot[] columns, Object[] values, long version) throws Exception
  {
    return TdsValueReader.readParametersWithBitmap(reader, columns, values, version);
  }
}
