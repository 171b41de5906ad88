package VelreBex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values handed to a script operation, such as the inputs of a token request.
 */
public class SettingsStore
{
  private final Map<String, String> values = new LinkedHashMap<String, String>();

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
}
