package VelreBex;

/**
 * The driver's licence state: no licence is installed on this build.
 */
public class Licensing
{
  private static final LicenseManager manager = new LicenseManager();

  public static LicenseManager getManager() { return manager; }

  public static String getLicenseInfo() { return "No license installed."; }

  public static String getSerialNumber(boolean[] trial, boolean[] expired, int[] daysLeft)
  {
    throw new OperationException("License", "No license installed.");
  }
}
