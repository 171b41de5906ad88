package VelreBex;

/**
 * The server a routing ENVCHANGE sends the client to.
 */
public class RoutingInfo extends ServerErrorInfo
{
  public final byte protocol;
  public final int port;
  public final String server;

  public RoutingInfo(byte protocol, int port, String server)
  {
    super(server, port, "routed to " + server + "," + port);
    this.protocol = protocol;
    this.port = port;
    this.server = server;
  }
}
