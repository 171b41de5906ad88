package VelreBex;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Hashtable;

/**
 * The TCP side of a ControlSession: binds the listening socket on the local host and port and finds the client
 * sessions registered with it by id or by reference. A stand-in: accepting and reading connections is not part
 * of this driver (nothing in the driver receives log traffic).
 */
class SessionRegistry
{
    protected String localHost = "";
    protected int localPort;
    protected final Hashtable<Object, ClientSession> sessions = new Hashtable<Object, ClientSession>();
    private ServerSocket server;
    private boolean reuse, keepAlive, ipv6;

    public void applyFlag(boolean flag) { reuse = flag; }
    public void applySessionFlag(boolean flag) { keepAlive = flag; }
    public void setLocalHost(String host) { localHost = host; }
    public String getLocalHost() { return server == null ? localHost : server.getInetAddress().getHostAddress(); }
    public int getLocalPort() { return server == null ? localPort : server.getLocalPort(); }

    public void setListening(boolean on) {
        try {
            if (on && server == null) {
                ServerSocket s = new ServerSocket();
                s.setReuseAddress(reuse);
                s.bind(new InetSocketAddress(ByteUtil.isBlank(localHost) ? (ipv6 ? "::" : "0.0.0.0") : localHost, localPort));
                server = s;
            } else if (!on && server != null) {
                server.close();
                server = null;
            }
        } catch (IOException e) {
            throw new ErrorCodeException(e, 105, "Cannot listen on " + localHost + ":" + localPort + ": " + e.getMessage());
        }
    }

    /** Only UseIPv6 reaches here: with no local host, listen on the IPv6 wildcard. */
    public void applyConfig(PropertyAccessor accessor) {
        ipv6 = accessor.getBoolean();
    }

    public ClientSession findById(String id) { return sessions.get(id); }
    public ClientSession findByRef(Object ref) { return sessions.get(ref); }
}
