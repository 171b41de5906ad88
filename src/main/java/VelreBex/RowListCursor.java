package VelreBex;

import java.util.List;

/**
 * A result the driver builds itself, such as a DatabaseMetaData answer: its columns and rows held in
 * memory, read forward. The values are as the rows hold them; the ResultSet converts them.
 */
final class RowListCursor extends ForwardCursor
{
  private final List<Object[]> rows;
  private int row = -1;

  RowListCursor(ColumnInfo[] columns, List<Object[]> rows)
  {
    this.columns = columns;
    this.rows = rows;
  }

  @Override
  public boolean next()
  {
    if (row + 1 >= rows.size())
    {
      row = rows.size();
      return false;
    }
    row++;
    return true;
  }

  @Override
  public Object getValue(int index)
  {
    return rows.get(row)[index];
  }

  @Override
  public Object getValueAs(int index, int sqlType)
  {
    return getValue(index);
  }

  /** Goes to a row, numbered from 0. */
  @Override
  public boolean moveTo(int index)
  {
    row = Math.max(-1, Math.min(index, rows.size()));
    return row >= 0 && row < rows.size();
  }
}
