package VelreBex;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a document schema (segment, loop or element): name, kind (1 leaf, 2 group start,
 * 3 group end), level, how often it may repeat, its alternate names and flags, and its children.
 * A cursor walks the children; applying a node records it in the mapped document.
 */
public class NodeGroup
{
  private final String name;
  private final int kind;
  private final int level;
  private final int maxRepeat;
  private final List<NodeGroup> children = new ArrayList<>();
  private String rawName;
  private String altName = "";
  private boolean flagged;
  private boolean special;
  private boolean skipped;
  private boolean applied;

  public NodeGroup(String name, int kind, int level, int maxRepeat) {
    this.name = name;
    this.kind = kind;
    this.level = level;
    this.maxRepeat = maxRepeat;
    this.rawName = name;
  }

  public void add(NodeGroup child) { children.add(child); }

  public int size() { return children.size(); }

  public NodeGroup get(int index) { return children.get(index); }

  public String getName() { return name; }

  public int getKind() { return kind; }

  public int getLevel() { return level; }

  public int getMaxRepeat() { return maxRepeat; }

  public void setRawName(String rawName) { this.rawName = rawName; }

  public void setAltName(String altName) { this.altName = altName; }

  public void setFlags(boolean flagged, boolean special, boolean skipped) {
    this.flagged = flagged;
    this.special = special;
    this.skipped = skipped;
  }

  public TextBuffer getRawNode(int index) { return text(get(index).rawName); }

  public TextBuffer getAltNode(int index) { return text(get(index).altName); }

  private static TextBuffer text(String s) {
    TextBuffer t = new TextBuffer();
    t.set(s);
    return t;
  }

  public boolean isFlagged(int index) { return get(index).flagged; }

  public boolean isSpecial(int index) { return get(index).special; }

  public boolean isSkipped() { return skipped; }

  public boolean isApplied() { return applied; }

  /** The child as a leaf, or null when it is a group. */
  public LeafNode getChild(int index) {
    NodeGroup child = get(index);
    return child instanceof LeafNode ? (LeafNode) child : null;
  }

  public void apply(MappedDocument document, int repeat, int type, String rawName, int altIndex, int altMember) {
    String alt = altIndex >= 0 ? altName + "[" + altIndex + "." + altMember + "]" : null;
    document.add(this, repeat, type, rawName, alt, -1, -1);
  }

  public void applyMatch(MappedDocument document, int type, String path, int start, int end) {
    applied = true;
    document.add(this, 0, type, rawName, path, start, end);
  }
}
