package VelreBex;

/**
 * What a key ring loader reports: log lines, each key found, and parse errors.
 */
public interface KeyRingListener
{
  void logInfo(String message);

  void logMessage(String message);

  void onKey(KeyEntry key, boolean isPrimary, boolean isSubkey);

  void reportError(int code, String message);
}
