package VelreBex;

/**
 * The format hooks a dialect gives the statement formatter; a null result means the default form. The
 * connection holds its dialect under this name.
 */
public abstract class SqlFormatter
{
  public String formatExpression(Expression expr) throws Exception
  {
    return null;
  }

  // The mapper the dialect writes a call of the function named by (any case) with, else null.
  public FunctionMapper getFunctionMapper(String name)
  {
    return null;
  }

  public String formatLiteral(BoundsWrapper literal)
  {
    return null;
  }

  public String escapeIdentifier(String s, String openquote, String closequote) throws Exception
  {
    return s;
  }

  public String formatColumn(Column column) throws Exception
  {
    return null;
  }

  public String formatPrimaryKey(ExprList<Column> columns) throws Exception
  {
    return null;
  }

  // An identifier in quotes, the quote character doubled inside.
  public String quoteIdentifier(String value)
  {
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }

  public String formatColumnName(String name)
  {
    return quoteIdentifier(name);
  }
}
