package VelreBex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Named values handed to a script operation, such as the inputs of a token request; names are read
 * without regard to case. A list value keeps its items under name#index.
 */
public class SettingsStore
{
  private final Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public void put(String name, String value)
  {
    values.put(name, value);
  }

  public String get(String name)
  {
    return values.get(name);
  }

  public void set(String name, String value)
  {
    put(name, value);
  }

  /** Sets the item of a list value at the index. */
  public void setAt(String name, String value, int index)
  {
    put(name + "#" + index, value);
  }

  public String getAt(String name, int index)
  {
    return get(name + "#" + index);
  }

  public void remove(String name)
  {
    values.remove(name);
  }

  /** The names that start with the prefix (such as "param:"). */
  public List<String> names(String prefix)
  {
    List<String> names = new ArrayList<String>();
    for (String name : values.keySet())
    {
      if (name.regionMatches(true, 0, prefix, 0, prefix.length())) names.add(name);
    }
    return names;
  }
}
