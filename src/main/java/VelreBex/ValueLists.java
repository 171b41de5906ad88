package VelreBex;

import com.jayway.jsonpath.JsonPath;
import java.util.List;
import java.util.Vector;

/** Lists of values a function takes: each may be one value or a JSON array of values. */
final class ValueLists
{
  private ValueLists() {}

  /** The values with each JSON array replaced by its items, in order. */
  static Vector<String> flatten(String[] values)
  {
    Vector<String> result = new Vector<String>();
    for (String value : values)
    {
      if (value == null) continue;
      String text = value.trim();
      if (text.startsWith("[") && text.endsWith("]"))
      {
        List<Object> items = JsonPath.read(text, "$[*]");
        for (Object item : items)
          result.add(item == null ? null : item.toString());
      }
      else
        result.add(value);
    }
    return result;
  }
}
