// Stand-in for a firewall proxy, used for tests only.
// It relays TCP connections asked for by HTTP CONNECT (Basic proxy authorization) or SOCKS5 (user/password),
// checks the credentials and counts the connections it relays.
package proxyserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The proxy: {@code ProxyServer.start(0, "user", "pass")} listens on 127.0.0.1 on a free port ({@link #getPort()});
 * a client whose first byte is 5 speaks SOCKS5, any other speaks HTTP CONNECT. {@link #getRelayed()} counts the
 * connections it opened to a target.
 */
public final class ProxyServer implements AutoCloseable {
    private final ServerSocket listener;
    private final String user;
    private final String password;
    private final AtomicInteger relayed = new AtomicInteger();

    private ProxyServer(ServerSocket listener, String user, String password) {
        this.listener = listener;
        this.user = user;
        this.password = password;
    }

    public static ProxyServer start(int port, String user, String password) throws IOException {
        final ProxyServer server = new ProxyServer(new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress()), user, password);
        daemon(() -> {
            while (!server.listener.isClosed()) {
                try {
                    Socket client = server.listener.accept();
                    daemon(() -> server.serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return server;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public int getRelayed() {
        return relayed.get();
    }

    @Override
    public void close() throws IOException {
        listener.close();
    }

    private static void daemon(Runnable run) {
        Thread thread = new Thread(run, "ProxyServer");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(Socket client) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(client.getInputStream()));
            OutputStream out = client.getOutputStream();
            in.mark(1);
            Socket target = in.read() == 5 ? socks5(in, out) : connect(in, out);
            if (target == null) {
                client.close();
                return;
            }
            relayed.incrementAndGet();
            daemon(() -> copy(in, target, client));
            copy(target.getInputStream(), client, target);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignore) {
            }
        }
    }

    /** SOCKS5 (RFC 1928/1929): the user/password method when the proxy has a user, then CONNECT. */
    private Socket socks5(DataInputStream in, OutputStream out) throws IOException {
        byte[] methods = new byte[in.readUnsignedByte()];
        in.readFully(methods);
        int method = user == null ? 0 : 2;
        if (new String(methods, StandardCharsets.ISO_8859_1).indexOf(method) < 0) {
            out.write(new byte[] { 5, (byte) 0xff });
            return null;
        }
        out.write(new byte[] { 5, (byte) method });
        if (method == 2) {
            in.readUnsignedByte();
            String name = readString(in, in.readUnsignedByte());
            String pass = readString(in, in.readUnsignedByte());
            boolean ok = user.equals(name) && password.equals(pass);
            out.write(new byte[] { 1, (byte) (ok ? 0 : 1) });
            if (!ok) {
                return null;
            }
        }
        in.readFully(new byte[3]);
        int type = in.readUnsignedByte();
        String host;
        if (type == 3) {
            host = readString(in, in.readUnsignedByte());
        } else {
            byte[] address = new byte[type == 4 ? 16 : 4];
            in.readFully(address);
            host = java.net.InetAddress.getByAddress(address).getHostAddress();
        }
        int port = in.readUnsignedShort();
        Socket target = new Socket(host, port);
        out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
        return target;
    }

    /** HTTP CONNECT host:port with a Proxy-Authorization: Basic header when the proxy has a user. */
    private Socket connect(DataInputStream in, OutputStream out) throws IOException {
        in.reset();
        String[] request = readLine(in).split(" ");
        String authorization = null;
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            if (line.toLowerCase().startsWith("proxy-authorization:")) {
                authorization = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        if (!"CONNECT".equals(request[0]) || (user != null && !expected.equals(authorization))) {
            out.write("HTTP/1.0 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"proxy\"\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            return null;
        }
        int colon = request[1].lastIndexOf(':');
        Socket target = new Socket(request[1].substring(0, colon), Integer.parseInt(request[1].substring(colon + 1)));
        out.write("HTTP/1.0 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        return target;
    }

    private static String readString(DataInputStream in, int length) throws IOException {
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("The client closed the connection.");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /** Copies until either side ends, then closes both. */
    private static void copy(InputStream from, Socket to, Socket other) {
        byte[] buffer = new byte[8192];
        try {
            OutputStream out = to.getOutputStream();
            for (int n = from.read(buffer); n >= 0; n = from.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } catch (IOException ignore) {
        } finally {
            try {
                to.close();
                other.close();
            } catch (IOException ignore) {
            }
        }
    }
}
