package VelreBex;

import java.util.HashMap;
import java.util.Map;

/**
 * The datagram side of a ControlSession: the peer it last heard from, its options and timeout. A stand-in: it
 * keeps its settings (options by name through applyConfig); receiving datagrams is not part of this driver.
 */
class ControlChannel
{
    private final Map<String, String> options = new HashMap<String, String>();
    private String host = "", address = "";
    private int port, option, timeout = 60;
    private boolean reuse, stopped;

    public void applyFlag(boolean flag) { reuse = flag; }
    public void setOption(int value) { option = value; }
    public void setTimeout(int value) { timeout = value; }
    public void stop(boolean immediate) { stopped = true; }
    public String getHost() { return host; }
    public String getAddress() { return address; }
    public int getPort() { return port; }

    /** Returns the option read, or sets it and returns "". */
    public String applyConfig(PropertyAccessor accessor) {
        String key = accessor.getName().toLowerCase();
        if (accessor.isRead()) {
            return options.containsKey(key) ? options.get(key) : "";
        }
        options.put(key, accessor.getString());
        return "";
    }
}
