package VelreBex;

/**
 * Options of the statement formatter.
 */
public class FormatOptions
{
  public static final FormatOptions DEFAULTS = new FormatOptions();

  private boolean enabled;

  public FormatOptions copy()
  {
    FormatOptions copy = new FormatOptions();
    copy.enabled = enabled;
    return copy;
  }

  public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
