package VelreBex;

/**
 * A returned parameter: its name and decoded value. {@link ReturnValueToken} (RETURNVALUE, 0xAC) is the
 * codec's token of it.
 */
public class ParameterToken extends Element
{
  public final String name;
  public final Object value;

  public ParameterToken(int type, String name, Object value)
  {
    super(type);
    this.name = name;
    this.value = value;
  }
}
