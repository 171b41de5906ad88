package VelreBex;

/**
 * The encrypted content of an encrypted content info: its content under [0] IMPLICIT (tag 0x80),
 * or, built from an element, that element's encoding under a constructed [0] (tag 0xA0).
 */
public class TokenElement extends BerElement
{
  private final BerElement inner;

  public TokenElement() { this.inner = null; this.tag = 0x80; }

  public TokenElement(HttpResponse inner) { this.inner = inner; this.tag = 0xA0; }

  @Override
  public void writeTo(DerWriter writer) {
    if (inner == null) super.writeTo(writer);
    else writer.writeTagged(inner.getEncoded(), tag);
  }
}
