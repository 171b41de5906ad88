package VelreBex;

/**
 * A SQL dialect: the parse hooks the statement reader offers each statement and expression first (null: not
 * the dialect's own), and the format hooks of SqlFormatter.
 */
public abstract class SqlDialect extends SqlFormatter
{
  public SelectStatement parseStatement(SqlTokenizer parser) throws Exception
  {
    return null;
  }

  public Expression parseExpression(SqlTokenizer parser) throws Exception
  {
    return null;
  }
}
