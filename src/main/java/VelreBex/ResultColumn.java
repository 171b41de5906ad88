package VelreBex;

/**
 * A column of a reply. Its length is the size of the column, except for times and timestamps, where it
 * is the number of digits of the fraction of a second (ValueConverter pads or trims the fraction to it).
 */
class ResultColumn extends ColumnInfo
{
  private final int length;

  public ResultColumn(int ordinal, String table, String name, int dataType, String typeName, int precision, int scale, int length, boolean nullable, boolean readOnly, boolean identity, boolean computed)
  {
    super(ordinal, null, null, table, name, dataType, typeName, precision, scale, computed, false, false, nullable, readOnly, false, identity, null, null, null);
    this.length = length;
  }

  @Override
  public int getLength()
  {
    return length;
  }
}
