package VelreBex;

/**
 * Base of the forward-only results the driver holds itself: the rows of one result set, of the columns
 * it keeps, with no listener and nothing to close.
 */
abstract class ForwardCursor implements QueryResult
{
  protected ColumnInfo[] columns;

  @Override
  public ColumnInfo[] getColumns()
  {
    return columns;
  }

  @Override
  public int getColumnCount()
  {
    return columns.length;
  }

  @Override
  public boolean isResultSet()
  {
    return true;
  }

  @Override
  public int getUpdateCount()
  {
    return -1;
  }

  @Override
  public boolean nextResult()
  {
    return false;
  }

  @Override
  public void close()
  {
  }
}
