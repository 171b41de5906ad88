package VelreBex;

/**
 * A token of a TDS response; {@code type} (also read as {@code tokenType}) is its token byte.
 */
public class Element implements Token
{
  public final int type;
  public final int tokenType;

  public Element(int type)
  {
    this.type = this.tokenType = type;
  }
}
