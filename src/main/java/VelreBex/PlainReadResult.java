package VelreBex;

/**
 * A ROW (0xD1) was read.
 */
public class PlainReadResult extends ReadResult
{
  public static final PlainReadResult INSTANCE = new PlainReadResult();

  private PlainReadResult()
  {
    super(209);
  }
}
