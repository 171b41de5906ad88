package VelreBex;

/**
 * Writes the expressions a dialect names in its own text (the ORDER BY of ROW_NUMBER paging).
 */
public class NameResolver
{
  private final SqlDialect dialect;

  public NameResolver(SqlDialect dialect)
  {
    this.dialect = dialect;
  }

  public String resolve(Expression expr)
  {
    try { return SettingsHolder.forDialect(dialect).format(expr); }
    catch (Exception e) { return String.valueOf(expr); }
  }
}
