package VelreBex;

/**
 * A T-SQL system variable such as @@ROWCOUNT.
 */
public class SystemVariable extends Expression
{
  private final String name;

  public SystemVariable(String name)
  {
    this.name = name;
  }

  public String getName() { return name; }
}
