package VelreBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * A plain stand-in for the AS3 transfer engine of an EDI client: it holds the engine's settings
 * (also as options through handleProperty) and tells its client of a session's start and end,
 * but it has no AS3/FTP transport: execute() refuses. Nothing in the driver transfers EDI.
 */
public class MessageEngine
{
  private final SecureClient client;
  private final Map<String, String> options = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
  private boolean secure;
  private int mode;
  private boolean useIPv6;
  private int timeout = 60;
  private boolean maskSensitive;
  private String username = "";
  private String databaseName = "";
  private int version;
  private boolean started;

  public MessageEngine(SecureClient client, Object config) { this.client = client; }

  public void setSecure(boolean secure) { this.secure = secure; }

  public void setMode(int mode) { this.mode = mode; }

  public boolean isUseIPv6() { return useIPv6; }

  public void setUseIPv6(boolean useIPv6) { this.useIPv6 = useIPv6; }

  public int getTimeout() { return timeout; }

  public void setTimeout(int timeout) { this.timeout = timeout; }

  public boolean isMaskSensitive() { return maskSensitive; }

  public void setMaskSensitive(boolean maskSensitive) { this.maskSensitive = maskSensitive; }

  public void setMaskSensitive(String value) { this.maskSensitive = StringUtil.toBoolean(value, false); }

  public void setUsername(String username) { this.username = username; }

  public void setDatabaseName(String databaseName) { this.databaseName = databaseName; }

  public void setVersion(int version) { this.version = version; }

  /** Any other option: set with a value, read without one. */
  public String handleProperty(PropertyAccessor accessor) {
    if (accessor.isGet()) return options.getOrDefault(accessor.getName(), "");
    options.put(accessor.getName(), accessor.getString());
    return "";
  }

  public void begin() {
    started = true;
    client.onStatus(1);
  }

  public void end() {
    started = false;
    client.onStatus(0);
  }

  public void execute(String command) {
    throw new ErrorCodeException(702, "AS3 transfers are not available: cannot run \"" + command + "\".");
  }
}
