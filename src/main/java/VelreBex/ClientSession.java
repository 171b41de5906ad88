package VelreBex;

/** A connected client: the host name and address it came from and its port. */
class ClientSession
{
    private final String host, address;
    private final int port;

    public ClientSession(String host, String address, int port) {
        this.host = host;
        this.address = address;
        this.port = port;
    }

    public String getHost() { return host; }
    public String getAddress() { return address; }
    public int getPort() { return port; }
}
