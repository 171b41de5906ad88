package VelreBex;

/**
 * The serialNumber INTEGER of a TSTInfo.
 */
public class SerialElement extends BerElement
{
  public SerialElement() { this.tag = 0x02; }
}
