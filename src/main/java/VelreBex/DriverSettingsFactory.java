package VelreBex;

/**
 * Makes the connection property list of a driver class.
 */
public class DriverSettingsFactory
{
  public static DriverSettings create(String driverClassName)
  {
    return new DriverSettings();
  }
}
