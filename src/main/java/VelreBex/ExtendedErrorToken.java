package VelreBex;

/**
 * An error token that carries more than the plain ERROR token; read as one.
 */
public class ExtendedErrorToken extends ErrorToken
{
  public ExtendedErrorToken(int number, byte state, byte severity, String message, String serverName, String procedureName, int lineNumber)
  {
    super(number, state, severity, message, serverName, procedureName, lineNumber);
  }
}
