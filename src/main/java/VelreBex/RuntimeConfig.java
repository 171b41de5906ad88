package VelreBex;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide runtime settings, given as Name=Value pairs separated by ';'.
 */
public class RuntimeConfig
{
  private static final ConcurrentHashMap<String, String> settings = new ConcurrentHashMap<String, String>();

  public void apply(String pairs)
  {
    for (String pair : pairs.split(";"))
    {
      int eq = pair.indexOf('=');
      if (eq > 0) settings.put(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
    }
  }
}
