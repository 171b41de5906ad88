package VelreBex;

import java.util.ArrayList;

/**
 * The result of an INSERT, UPDATE or DELETE: its update count, and for an INSERT the rows of the keys
 * it generated, one value a column of the table (the row of {@code select scope_identity()} holds only
 * the value of the identity column).
 */
final class UpdateResult extends ForwardCursor
{
  private final int count;
  private final ArrayList<Object[]> rows = new ArrayList<Object[]>();
  private final TypeMapper mapper;
  private int row = -1;
  private boolean resultsEnded;

  UpdateResult(int count)
  {
    this(new ColumnInfo[0], new ArrayList(), count, TypeResolver.DEFAULT);
  }

  UpdateResult(ColumnInfo[] columns, ArrayList outRows, int count, TypeMapping mapping)
  {
    this.count = count;
    this.columns = columns;
    this.mapper = new TypeMapper(mapping);
    for (Object values : outRows)
    {
      this.rows.add(toRow((Object[]) values));
    }
  }

  private Object[] toRow(Object[] values)
  {
    if (values.length != 1 || columns.length == 1)
    {
      return values;
    }
    Object[] row = new Object[columns.length];
    for (int i = 0; i < columns.length; i++)
    {
      if (columns[i].isIdentity())
      {
        row[i] = values[0];
      }
    }
    return row;
  }

  @Override
  public boolean next()
  {
    if (row + 1 >= rows.size())
    {
      return false;
    }
    row++;
    return true;
  }

  @Override
  public Object getValue(int index) throws Exception
  {
    return getValueAs(index, columns[index].getType());
  }

  @Override
  public Object getValueAs(int index, int sqlType) throws Exception
  {
    return mapper.convert(rows.get(row)[index], sqlType, columns[index].getLength(), null);
  }

  @Override
  public int getUpdateCount()
  {
    return resultsEnded ? -1 : count;
  }

  @Override
  public boolean isResultSet()
  {
    return false;
  }

  @Override
  public boolean nextResult()
  {
    resultsEnded = true;
    return false;
  }
}
