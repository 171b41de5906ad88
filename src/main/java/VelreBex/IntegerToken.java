package VelreBex;

/**
 * The codec's name for {@link ReturnStatusToken}.
 */
public class IntegerToken extends ReturnStatusToken
{
  public IntegerToken(int value)
  {
    super(value);
  }
}
