package VelreBex;

/**
 * INFO (0xAB): a server information message.
 */
public class InfoToken extends Element
{
  public final int number;
  public final byte state;
  public final byte severity;
  public final String message;
  public final String serverName;
  public final String procedureName;
  public final long lineNumber;

  public InfoToken(int number, byte state, byte severity, String message, String serverName, String procedureName, long lineNumber)
  {
    super(171);
    this.number = number;
    this.state = state;
    this.severity = severity;
    this.message = message;
    this.serverName = serverName;
    this.procedureName = procedureName;
    this.lineNumber = lineNumber;
  }
}
