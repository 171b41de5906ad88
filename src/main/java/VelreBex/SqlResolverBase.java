package VelreBex;

import java.sql.Types;

/**
 * Puts parameter values into SQL text as literals: the subclass formats each value for its dialect.
 */
abstract class SqlResolverBase
{
  protected abstract String formatValue(Parameter p);

  public abstract String resolveParameters(String sql, ParameterList pl) throws RemoteException;

  // The national character types, written as N'...'.
  protected boolean isUnicodeType(int type)
  {
    return type == Types.NCHAR || type == Types.NVARCHAR || type == Types.LONGNVARCHAR || type == Types.NCLOB;
  }

  /**
   * The parameter named name (a leading @ or : aside, any case); an error names the marker when there is none.
   */
  protected Parameter findNamedParameter(int number, String name, ParameterList pl) throws RemoteException
  {
    String key = strip(name);
    for (Parameter p : pl)
    {
      if (p.getName() != null && strip(p.getName()).equalsIgnoreCase(key)) return p;
    }
    throw new RemoteException("Resolver", "No value was given for parameter " + name + " (number " + number + ").");
  }

  /**
   * Whether the token is an @name that one of the parameters is named by, as written; other @names are T-SQL's own.
   */
  protected boolean isNamedParameter(SqlToken token, ParameterList pl)
  {
    if (token.type != TokenType.Parameter || !token.text.startsWith("@") || token.text.startsWith("@@")) return false;
    for (Parameter p : pl)
    {
      if (token.text.equalsIgnoreCase(p.getName())) return true;
    }
    return false;
  }

  private static String strip(String name)
  {
    return name.startsWith("@") || name.startsWith(":") ? name.substring(1) : name;
  }
}
