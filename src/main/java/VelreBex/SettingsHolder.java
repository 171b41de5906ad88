package VelreBex;

/**
 * Writes a read statement or expression back as T-SQL for a dialect: the dialect's hooks first, else the
 * default form. A statement is written as its text, which holds any parameters bound into it.
 */
public class SettingsHolder
{
  private final SqlFormatter dialect;
  private FormatOptions options = FormatOptions.DEFAULTS;
  private SelectStatement statement;

  private SettingsHolder(SqlFormatter dialect)
  {
    this.dialect = dialect;
  }

  public static SettingsHolder create(SqlDialect dialect)
  {
    return new SettingsHolder(dialect);
  }

  public static SettingsHolder forDialect(SqlDialect dialect)
  {
    return new SettingsHolder(dialect);
  }

  public void setOptions(FormatOptions options) { this.options = options; }

  public void setStatement(SelectStatement statement) { this.statement = statement; }

  public String build() throws Exception
  {
    return statement == null ? "" : statement.toString();
  }

  public String format(Expression expr) throws Exception
  {
    String own = dialect == null ? null : dialect.formatExpression(expr);
    if (own != null) return own;
    if (expr instanceof BoundsWrapper && !((BoundsWrapper) expr).isParameter())
    {
      String literal = dialect == null ? null : dialect.formatLiteral((BoundsWrapper) expr);
      if (literal != null) return literal;
    }
    if (expr instanceof FunctionCall && ((FunctionCall) expr).getName() != null)
    {
      FunctionCall call = (FunctionCall) expr;
      StringBuilder sb = new StringBuilder();
      if (call.getSchema() != null) sb.append(call.getSchema()).append('.');
      sb.append(call.getName()).append('(');
      if (call.getOptions() != null) sb.append(call.getOptions()).append(' ');
      for (int i = 0; i < call.getArguments().size(); i++)
        sb.append(i > 0 ? ", " : "").append(format(call.getArguments().get(i)));
      return sb.append(')').toString();
    }
    return expr.toString();
  }
}
