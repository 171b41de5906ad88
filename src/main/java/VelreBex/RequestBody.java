package VelreBex;

import java.util.Vector;

/**
 * The named values a feed request sends (as a form body for POST and PUT).
 */
public class RequestBody extends SettingsStore
{
  /** {@link #put} under the name the profile operations use. */
  public void setProfile(String name, String value)
  {
    put(name, value);
  }

  /** The names that match the wildcard pattern (such as "profile:*"). */
  public Vector<String> findKeys(String pattern)
  {
    Vector<String> keys = new Vector<String>();
    for (String name : names(""))
    {
      if (WildcardMatcher.matches(name, pattern)) keys.add(name);
    }
    return keys;
  }
}
