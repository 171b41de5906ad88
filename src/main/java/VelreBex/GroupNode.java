package VelreBex;

/**
 * A schema loop (kind 2): its first item is the segment that starts it.
 */
public class GroupNode extends NodeGroup
{
  public GroupNode(String name, int level, int maxRepeat) { super(name, 2, level, maxRepeat); }

  public NodeGroup getItem(int index) { return get(index); }
}
