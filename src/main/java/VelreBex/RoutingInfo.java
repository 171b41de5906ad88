package VelreBex;

/**
 * The server a routing ENVCHANGE sends the client to.
 */
public class RoutingInfo
{
  public final byte protocol;
  public final int port;
  public final String server;

  public RoutingInfo(byte protocol, int port, String server)
  {
    this.protocol = protocol;
    this.port = port;
    this.server = server;
  }
}
