package VelreBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * What is known of a statement's parameters: the column each parameter name stands for, names without regard to case.
 */
public class MetadataStore
{
  private final Map<String, ColumnInfo> columns = new TreeMap<String, ColumnInfo>(String.CASE_INSENSITIVE_ORDER);

  public boolean contains(String name)
  {
    return name != null && columns.containsKey(name);
  }

  public Object get(String name)
  {
    return columns.get(name);
  }

  public void put(String name, ColumnInfo column)
  {
    columns.put(name, column);
  }
}
