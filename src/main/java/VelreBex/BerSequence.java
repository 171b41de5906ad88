package VelreBex;

import java.util.List;

/**
 * BerCollection under the names of the X.509 classes: elements, newElement() and encode(BerWriter).
 */
public class BerSequence extends BerCollection
{
  protected final List<BerElement> elements = items;

  protected BerElement newElement() { return super.createItem(); }

  @Override
  protected BerElement createItem() { return newElement(); }

  public void encode(BerWriter out) { super.writeTo(out); }

  @Override
  public void writeTo(DerWriter writer) {
    BerWriter out = new BerWriter();
    encode(out);
    writer.write(out.toByteArray());
  }
}
