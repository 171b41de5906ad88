package VelreBex;

/**
 * The codec's name for {@link DoneToken}.
 */
public class FlaggedElement extends DoneToken
{
  public FlaggedElement(int status, int currentCommand, long rowCount)
  {
    super(status, currentCommand, rowCount);
  }
}
