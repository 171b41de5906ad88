package VelreBex;

import java.util.List;

/**
 * The Sybase-era CAPABILITY token (0xE2).
 */
public class CapabilitiesToken extends Element
{
  public final int length;
  public final List<CapabilityEntry> entries;

  public CapabilitiesToken(int length, List<CapabilityEntry> entries)
  {
    super(226);
    this.length = length;
    this.entries = entries;
  }
}
