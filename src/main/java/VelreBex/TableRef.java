package VelreBex;

/**
 * A table named by its dotted name.
 */
public class TableRef
{
  private final String qualifiedName;

  public TableRef(String qualifiedName)
  {
    this.qualifiedName = qualifiedName;
  }

  public String getQualifiedName()
  {
    return qualifiedName;
  }
}
