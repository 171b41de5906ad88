package VelreBex;

/**
 * An X.509 Extension (SEQUENCE of extnID, critical, extnValue), kept as read.
 */
public class ExtensionElement extends AsnField
{
  public ExtensionElement() { this.tag = 0x30; }

  public void encode(BerWriter out) { writeTo(out); }
}
