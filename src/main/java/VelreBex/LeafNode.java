package VelreBex;

/**
 * A schema node without children (kind 1).
 */
public class LeafNode extends NodeGroup
{
  public LeafNode(String name, int level, int maxRepeat) { super(name, 1, level, maxRepeat); }
}
