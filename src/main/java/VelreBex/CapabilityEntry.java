package VelreBex;

/**
 * One capability set of a CAPABILITY token: its type and bit mask.
 */
public class CapabilityEntry
{
  public final int type;
  public final byte[] mask;

  public CapabilityEntry(int type, byte[] mask)
  {
    this.type = type;
    this.mask = mask;
  }
}
