package VelreBex;

/**
 * The column encryption key of a named parameter.
 */
public class CekInfoEntry
{
  public final String name;
  public final CekEntry key;

  public CekInfoEntry(String name, CekEntry key)
  {
    this.name = name;
    this.key = key;
  }
}
