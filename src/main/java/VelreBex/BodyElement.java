package VelreBex;

/**
 * The content encryption AlgorithmIdentifier (a SEQUENCE) of an encrypted content info.
 */
public class BodyElement extends AsnField
{
  public BodyElement() { this.tag = 0x30; }
}
