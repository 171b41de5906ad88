package VelreBex;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The settings of a ControlSession (local host and port, timeout) and the log lines it received. */
class ControlSettings
{
    private String localHost = "";
    private int localPort;
    private int timeout = 60;
    public final List<String> lines = new ArrayList<String>();

    public String getLocalHost() { return localHost; }
    public void setLocalHost(String v) { localHost = v; }
    public int getLocalPort() { return localPort; }
    public void setLocalPort(int v) { localPort = v; }
    public int getTimeout() { return timeout; }

    /** Keeps a received log message (from host:port) as text. */
    public void handleLogLine(byte[] line, String host, int port) {
        lines.add(new String(line, StandardCharsets.UTF_8));
    }
}
