package VelreBex;

/**
 * The accuracy SEQUENCE of a TSTInfo.
 */
public class AccuracyElement extends BerElement
{
  public AccuracyElement() { this.tag = 0x30; }
}
