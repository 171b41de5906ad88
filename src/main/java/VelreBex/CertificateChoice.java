package VelreBex;

/**
 * A CMS CertificateChoices item (a certificate SEQUENCE or a tagged alternative), kept as read.
 */
public class CertificateChoice extends AsnField
{
  public CertificateChoice() { this.tag = 0x30; }
}
