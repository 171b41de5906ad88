package VelreBex;

/**
 * The genTime GeneralizedTime of a TSTInfo.
 */
public class TimeElement extends BerElement
{
  public TimeElement() { this.tag = 0x18; }
}
