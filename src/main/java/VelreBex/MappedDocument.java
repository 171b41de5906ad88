package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of mapping a document to a schema: each schema node applied, in order, with what it
 * was applied with.
 */
public class MappedDocument
{
  /** One application of a schema node. */
  public static class Entry
  {
    public final NodeGroup node;
    public final int repeat;
    public final int type;
    public final String rawName;
    public final String path;
    public final int start;
    public final int end;

    Entry(NodeGroup node, int repeat, int type, String rawName, String path, int start, int end) {
      this.node = node;
      this.repeat = repeat;
      this.type = type;
      this.rawName = rawName;
      this.path = path;
      this.start = start;
      this.end = end;
    }
  }

  private final List<Entry> entries = new ArrayList<>();

  public void add(NodeGroup node, int repeat, int type, String rawName, String path, int start, int end) {
    entries.add(new Entry(node, repeat, type, rawName, path, start, end));
  }

  public List<Entry> getEntries() { return entries; }
}
