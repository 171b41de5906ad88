package VelreBex;

/**
 * What reading a row gives: ROW (0xD1) or NBCROW (0xD2); the values go to the caller's array.
 */
public class ReadResult extends Element
{
  protected ReadResult(int type)
  {
    super(type);
  }
}
