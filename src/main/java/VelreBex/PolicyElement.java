package VelreBex;

/**
 * The policy OBJECT IDENTIFIER of a TSTInfo.
 */
public class PolicyElement extends BerElement
{
  public PolicyElement() { this.tag = 0x06; }
}
