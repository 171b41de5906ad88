package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the result of a command the driver answers itself: rows of the given columns, or, without
 * columns, an update count.
 */
final class CursorBuilder
{
  private final VariableScope scope;
  private final ColumnInfo[] columns;
  private final List<Object[]> rows = new ArrayList<Object[]>();
  private int count = -1;

  CursorBuilder(VariableScope scope, ColumnInfo[] columns)
  {
    this.scope = scope;
    this.columns = columns;
  }

  CursorBuilder withCount(int count)
  {
    this.count = count;
    return this;
  }

  Cursor build()
  {
    return columns == null ? new UpdateResult(count) : new RowListCursor(columns, rows);
  }
}
