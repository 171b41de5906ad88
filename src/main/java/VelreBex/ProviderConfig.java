package VelreBex;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The provider's capability settings, read from the resource provider.properties beside this class;
 * a setting that is not there takes the caller's default.
 */
public class ProviderConfig implements PropertySource
{
  public static final ProviderConfig instance = new ProviderConfig();

  private final Properties values = new Properties();

  private ProviderConfig() { reload(); }

  public synchronized void reload()
  {
    values.clear();
    InputStream in = ProviderConfig.class.getResourceAsStream("provider.properties");
    if (in == null) return;
    try
    {
      values.load(in);
    }
    catch (IOException e)
    {
      throw new OperationException("ProviderConfig", "Cannot read the provider settings: " + e.getMessage(), e);
    }
    finally
    {
      try { in.close(); } catch (IOException ignored) { }
    }
  }

  public synchronized Object getProperty(ConnectionProperty connectionProperty)
  {
    return values.getProperty(connectionProperty.name());
  }

  public String getString(ConnectionProperty connectionProperty, String defaultValue)
  {
    Object value = getProperty(connectionProperty);
    return value == null ? defaultValue : value.toString();
  }

  public boolean getBoolean(ConnectionProperty connectionProperty, boolean defaultValue)
  {
    return StringUtil.toBoolean(getString(connectionProperty, null), defaultValue);
  }

  public boolean isEnabled(ConnectionProperty connectionProperty) { return getBoolean(connectionProperty, false); }

  // A list setting: its comma-separated items, or the default when it is not there.
  public String[] getValue(ConnectionProperty connectionProperty, String[] defaultValue)
  {
    String value = getString(connectionProperty, null);
    return value == null || value.trim().length() == 0 ? defaultValue : value.trim().split("\\s*,\\s*");
  }
}
