package VelreBex;

import java.util.HashMap;
import java.util.Map;

/**
 * The scope a connection's script operations run in (the token requests): the connection is its object
 * "connection"; an operation reads its inputs from the scope's current settings.
 */
class ConnectionScope implements VariableScope
{
  private final Map<String, Object> objects = new HashMap<String, Object>();
  private final SettingsStore global = new SettingsStore();
  private final SettingsStore session = new SettingsStore();
  private SettingsStore local = new SettingsStore();

  ConnectionScope(ConnectionContext connection)
  {
    objects.put("connection", connection);
  }

  public SettingsStore globalSettings() { return global; }

  public SettingsStore sessionSettings() { return session; }

  public SettingsStore localSettings() { return local; }

  public SettingsStore currentSettings() { return local; }

  public SettingsStore getSettings() { return local; }

  /** A value of the current level, else of the session, else global. */
  public String getValue(String name)
  {
    String value = local.get(name);
    if (value == null) value = session.get(name);
    return value != null ? value : global.get(name);
  }

  public void setValue(String name, String value) { local.put(name, value); }

  public void reset() { local = new SettingsStore(); }

  public void define(String content, String variableName) { local.put(variableName, content); }

  public void remove(String name) { local.remove(name); }

  public void declare(String name, SettingsStore variableType, VariableMode mode, SettingsStore min, SettingsStore max)
  {
    throw new UnsupportedOperationException("The connection's scope has no typed variables.");
  }

  public SettingsStore[] lookup(String variableName, SettingsStore type)
  {
    throw new UnsupportedOperationException("The connection's scope has no typed variables.");
  }

  public SettingsStore[] lookup(String variableName, SettingsStore type, SettingsStore defaultValue)
  {
    throw new UnsupportedOperationException("The connection's scope has no typed variables.");
  }

  public Object peekObject(String key) { return objects.get(key); }

  public Object getObject(String key) { return objects.get(key); }

  public Object getVariable(String key) { return objects.get(key); }

  public void setObject(String key, Object obj) { objects.put(key, obj); }

  public void register(MetadataProvider ms) { run(ms, new SettingsStore()); }

  public void register(MetadataProvider ms, SettingsStore params) { run(ms, params); }

  /** Runs the operation with the inputs as the current settings. */
  public void run(MetadataProvider operation, SettingsStore inputs)
  {
    local = inputs;
    operation.initialize(this);
  }

  public void authorize(MetadataProvider operation, SettingsStore inputs) { run(operation, inputs); }
}
