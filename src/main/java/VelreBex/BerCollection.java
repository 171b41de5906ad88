package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A SEQUENCE OF or SET OF: its items are decoded one after another by createItem() elements
 * and written in order inside its tag.
 */
public class BerCollection extends BerElement
{
  protected final List<BerElement> items = new ArrayList<>();

  public BerCollection() { this.tag = 0x30; }

  protected BerElement createItem() { return new AsnField(); }

  @Override
  public void writeTo(DerWriter writer) {
    DerWriter content = new DerWriter();
    for (BerElement item : items) item.writeTo(content);
    content.wrap(tag);
    writer.write(content.toEncoded());
  }

  @Override
  protected int decodeContent(byte[] data, int offset) {
    while (hasMore(data, offset)) {
      BerElement item = createItem();
      offset = item.decode(data, offset);
      if (!item.complete) return offset;
      items.add(item);
    }
    return skipEndOfContents(data, offset);
  }
}
