package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys an INSERT generated, as a result set: of the rows its UpdateResult holds (one value a column of the
 * table), the columns asked for: the identity column for RETURN_GENERATED_KEYS, else those of the indexes (from 1)
 * or names given. Without a result (or an identity column, for RETURN_GENERATED_KEYS) it has no rows.
 */
final class GeneratedKeys extends ForwardCursor
{
  private final Cursor source;
  private final int[] indexes;

  GeneratedKeys(Cursor source, Object keys) throws Exception
  {
    ColumnInfo[] all = source == null ? new ColumnInfo[0] : source.getColumns();
    List<Integer> picked = new ArrayList<Integer>();
    if (keys instanceof int[])
    {
      for (int index : (int[]) keys)
      {
        if (index < 1 || index > all.length) throw new OperationException("GeneratedKeys", "The table has no column " + index + ".");
        picked.add(index - 1);
      }
    }
    else if (keys instanceof String[])
    {
      for (String name : (String[]) keys)
      {
        int index = all.length - 1;
        while (index >= 0 && !all[index].getName().equalsIgnoreCase(name)) index--;
        if (index < 0) throw new OperationException("GeneratedKeys", "The table has no column named " + name + ".");
        picked.add(index);
      }
    }
    else
    {
      for (int i = 0; i < all.length; i++)
      {
        if (all[i].isIdentity()) picked.add(i);
      }
    }
    this.source = source;
    this.indexes = new int[picked.size()];
    this.columns = new ColumnInfo[picked.size()];
    for (int i = 0; i < indexes.length; i++)
    {
      indexes[i] = picked.get(i);
      columns[i] = all[indexes[i]];
    }
  }

  @Override
  public boolean next() throws Exception
  {
    return indexes.length > 0 && source.next();
  }

  @Override
  public Object getValue(int index) throws Exception
  {
    return source.getValue(indexes[index]);
  }

  @Override
  public Object getValueAs(int index, int sqlType) throws Exception
  {
    return source.getValueAs(indexes[index], sqlType);
  }
}
