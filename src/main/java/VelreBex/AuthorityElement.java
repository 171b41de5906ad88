package VelreBex;

/**
 * The tsa [0] GeneralName of a TSTInfo.
 */
public class AuthorityElement extends BerElement
{
  public AuthorityElement() { this.tag = 0xA0; }
}
