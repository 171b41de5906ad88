package VelreBex;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the licence keys a program registers (such as an OEM key given through setClientInfo).
 * It installs no licence: a registered key is only kept.
 */
public class LicenseManager
{
  private final Map<Integer, String> keys = new HashMap<Integer, String>();

  public synchronized void register(int keyType, String key)
  {
    keys.put(keyType, key);
  }
}
