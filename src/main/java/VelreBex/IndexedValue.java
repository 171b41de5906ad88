package VelreBex;

/**
 * A script value whose parts are read by key (at a line of the script) or by index.
 */
interface IndexedValue
{
  KeyInfo[] getKeys();

  Object get(String key, int line) throws Exception;

  Object get(int index) throws Exception;
}
