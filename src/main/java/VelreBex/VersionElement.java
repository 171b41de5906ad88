package VelreBex;

/**
 * The version INTEGER of a TSTInfo.
 */
public class VersionElement extends BerElement
{
  public VersionElement() { this.tag = 0x02; }
}
