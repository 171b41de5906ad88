package VelreBex;

import java.util.EnumMap;
import java.util.Map;

/**
 * Driver-wide settings by key; a key not set reads as null.
 */
public class Settings
{
  public static final Settings current = new Settings();

  private final Map<SettingKey, String> values = new EnumMap<SettingKey, String>(SettingKey.class);

  public synchronized String get(SettingKey key)
  {
    return values.get(key);
  }
}
