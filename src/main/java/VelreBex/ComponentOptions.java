package VelreBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the event components (the session, connection and forwarding components and the cipher session): the
 * object their events go to, the owner they act for, and their settings, set by their setters or by config
 * ("Name=Value") and read by config("Name") or readProperty. These components keep their settings, which is all
 * their callers ask of them; the protocols they would speak are not part of this driver.
 */
public class ComponentOptions
{
    public boolean initializing;
    protected final Object events;
    protected final Object owner;
    private final Map<String, String> settings = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    public ComponentOptions(Object events, Object owner) {
        this.events = events;
        this.owner = owner;
    }

    protected void put(String name, Object value) {
        settings.put(name, String.valueOf(value));
    }

    /** Sets "Name=Value" (and returns ""), or returns the value of "Name" ("" when unset). */
    public String config(String setting) {
        int at = setting.indexOf('=');
        if (at < 0) {
            String value = settings.get(setting.trim());
            return value == null ? "" : value;
        }
        put(setting.substring(0, at).trim(), setting.substring(at + 1).trim());
        return "";
    }

    public String readProperty(String name) {
        return config(name);
    }

    public void setMode(int mode) {
        put("Mode", mode);
    }

    public void setActive(boolean active) {
        put("Active", active);
    }

    public void setTimeout(int timeout) {
        put("Timeout", timeout);
    }

    public void setKeepAlive(boolean keepAlive) {
        put("KeepAlive", keepAlive);
    }
}
