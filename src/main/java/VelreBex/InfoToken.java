package VelreBex;

/**
 * INFO (0xAB): a server information message, laid out as an ERROR token.
 */
public class InfoToken extends ErrorToken
{
  public InfoToken(int number, byte state, byte severity, String message, String serverName, String procedureName, long lineNumber)
  {
    super(171, number, state, severity, message, serverName, procedureName, (int) lineNumber);
  }
}
