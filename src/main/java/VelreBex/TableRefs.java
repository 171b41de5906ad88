package VelreBex;

/**
 * Makes table references.
 */
public class TableRefs
{
  /**
   * The table of the name parts, joined by dots; null when there are none.
   */
  public static TableRef fromParts(String[] parts)
  {
    if (parts == null || parts.length == 0) return null;
    StringBuilder name = new StringBuilder(parts[0]);
    for (int i = 1; i < parts.length; i++) name.append('.').append(parts[i]);
    return new TableRef(name.toString());
  }
}
