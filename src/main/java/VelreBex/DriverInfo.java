package VelreBex;

/**
 * Product name, version and default character set of the driver.
 */
public class DriverInfo
{
  /** The product name string for the driver. */
  public static String productName = "Acme MySQL Remoting";

  /** The product version number for the driver. */
  public static String productVersion = "5.0.0";

  /** The default character set. */
  public static String defaultCharset = "utf8";
}
