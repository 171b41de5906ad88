package VelreBex;

/**
 * A column by its name, as the rewrite rules make it.
 */
public class ColumnReference extends ColumnRef
{
  public ColumnReference(String name)
  {
    super(name);
  }
}
