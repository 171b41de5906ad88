package VelreBex;

/**
 * The column encryption key of a named parameter.
 */
public class CekInfoEntry
{
  public final String name;
  public final ColumnEncryptionKeyEntry key;

  public CekInfoEntry(String name, ColumnEncryptionKeyEntry key)
  {
    this.name = name;
    this.key = key;
  }
}
