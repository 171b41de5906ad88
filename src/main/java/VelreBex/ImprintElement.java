package VelreBex;

/**
 * The messageImprint SEQUENCE of a TSTInfo.
 */
public class ImprintElement extends BerElement
{
  public ImprintElement() { this.tag = 0x30; }
}
