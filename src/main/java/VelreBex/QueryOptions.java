package VelreBex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named options of the rewrites BatchItem.applyOptions runs, such as PredictTrue; parsed from name[=value]
 * entries (a name alone is true).
 */
public class QueryOptions
{
  final Map<String, Object> values = new LinkedHashMap<String, Object>();

  public static QueryOptions parse(String[] entries)
  {
    if (entries == null || entries.length == 0) return null;
    QueryOptions options = new QueryOptions();
    for (String e : entries)
    {
      int eq = e.indexOf('=');
      if (e.trim().length() > 0) options.values.put(eq < 0 ? e.trim() : e.substring(0, eq).trim(), eq < 0 ? Boolean.TRUE : e.substring(eq + 1).trim());
    }
    return options;
  }

  public boolean isSet(Object option)
  {
    Object v = values.get(String.valueOf(option));
    return v != null && !"false".equalsIgnoreCase(v.toString());
  }
}
