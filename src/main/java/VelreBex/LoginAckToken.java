package VelreBex;

/**
 * LOGINACK (0xAD): the login was accepted; the TDS version and the server program.
 */
public class LoginAckToken extends Element
{
  public final int interfaceType;
  public final long tdsVersion;
  public final String programName;
  public final int[] programVersion;

  public LoginAckToken(int interfaceType, long tdsVersion, String programName, int[] programVersion)
  {
    super(173);
    this.interfaceType = interfaceType;
    this.tdsVersion = tdsVersion;
    this.programName = programName;
    this.programVersion = programVersion;
  }
}
