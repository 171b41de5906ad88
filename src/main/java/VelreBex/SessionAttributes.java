package VelreBex;

import java.util.Hashtable;

/**
 * Values kept per session key in a table.
 */
public class SessionAttributes
{
  public static void put(Hashtable table, Object key, Object value) { table.put(key, value); }

  public static Object get(Hashtable table, Object key) { return table.get(key); }
}
