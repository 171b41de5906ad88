package VelreBex;

/** A SessionRegistry whose local port is set. */
class ServerEndpoint extends SessionRegistry
{
    public void setLocalPort(int port) { localPort = port; }
}
