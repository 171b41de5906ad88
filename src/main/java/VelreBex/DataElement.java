package VelreBex;

/**
 * A token that carries a value of some kind, such as an ENVCHANGE ({@link EnvChangeToken}, kind = its type).
 */
public class DataElement extends Element
{
  public final int kind;
  public final Object value;

  public DataElement(int type, int kind, Object value)
  {
    super(type);
    this.kind = kind;
    this.value = value;
  }
}
