package VelreBex;

import java.util.List;

/**
 * A token of a TDS response; {@code type} (also read as {@code tokenType}) is its token byte. As a node of a
 * SELECT's element tree (ElementNode) it has an owner, and children when it groups others; a TDS token has neither.
 */
public class Element implements Token
{
  public final int type;
  public final int tokenType;
  ElementNode owner;
  List<ElementNode> children;

  public Element(int type)
  {
    this.type = this.tokenType = type;
  }

  public List<ElementNode> getChildren() { return children; }

  public ElementNode getOwner() { return owner; }
}
