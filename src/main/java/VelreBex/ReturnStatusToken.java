package VelreBex;

/**
 * RETURNSTATUS (0x79): the return value of a stored procedure.
 */
public class ReturnStatusToken extends Element
{
  public final int value;

  public ReturnStatusToken(int value)
  {
    super(121);
    this.value = value;
  }
}
