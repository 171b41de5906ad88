package VelreBex;

/**
 * The content type (an OBJECT IDENTIFIER) of an encrypted content info.
 */
public class HeaderElement extends AsnField
{
  public HeaderElement() { this.tag = 0x06; }
}
