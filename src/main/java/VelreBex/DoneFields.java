package VelreBex;

/**
 * The codec's name for {@link DoneProcToken}.
 */
public class DoneFields extends DoneProcToken
{
  public DoneFields(int status, int currentCommand, long rowCount)
  {
    super(status, currentCommand, rowCount);
  }
}
