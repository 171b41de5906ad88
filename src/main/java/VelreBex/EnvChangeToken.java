package VelreBex;

/**
 * ENVCHANGE (0xE3): a change of the session environment; the new value is also read as
 * {@code value}. Routing (type 20) carries a {@link RoutingInfo}.
 */
public class EnvChangeToken extends DataElement
{
  public final int length;
  public final int changeType;
  public final Object newValue;
  public final Object oldValue;

  public EnvChangeToken(int length, int changeType, Object newValue, Object oldValue)
  {
    super(227, changeType, newValue);
    this.length = length;
    this.changeType = changeType;
    this.newValue = newValue;
    this.oldValue = oldValue;
  }
}
