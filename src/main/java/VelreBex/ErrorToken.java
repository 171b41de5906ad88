package VelreBex;

/**
 * ERROR (0xAA): a server error message.
 */
public class ErrorToken extends ErrorElement
{
  public final int number;
  public final byte state;
  public final byte severity;
  public final String serverName;
  public final String procedureName;
  public final int lineNumber;

  public ErrorToken(int number, byte state, byte severity, String message, String serverName, String procedureName, int lineNumber)
  {
    super(170, message);
    this.number = number;
    this.state = state;
    this.severity = severity;
    this.serverName = serverName;
    this.procedureName = procedureName;
    this.lineNumber = lineNumber;
  }
}
