package VelreBex;

/**
 * Where the server sends the client instead ({@link RoutingInfo}), under the names the FEDAUTH login
 * reads: code is the server, state the port.
 */
public class ServerErrorInfo
{
  public final String code;
  public final int state;
  public final String message;

  public ServerErrorInfo(String code, int state, String message)
  {
    this.code = code;
    this.state = state;
    this.message = message;
  }
}
