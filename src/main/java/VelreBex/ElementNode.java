package VelreBex;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** A node of a SELECT's element tree: a group of child nodes, or a leaf; as an owner it keeps the Processor assigned to each of its leaves. */
public class ElementNode extends Element
{
  private final Map<ElementNode, Processor> processors = new IdentityHashMap<ElementNode, Processor>();

  public ElementNode(int type, ElementNode owner, List<ElementNode> children)
  {
    super(type);
    this.owner = owner;
    this.children = children;
  }

  public void assign(ElementNode node, Processor processor)
  {
    processors.put(node, processor);
  }
}
