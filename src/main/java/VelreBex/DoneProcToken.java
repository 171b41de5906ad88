package VelreBex;

/**
 * DONEPROC (0xFE): the end of a stored procedure.
 */
public class DoneProcToken extends DoneToken
{
  public DoneProcToken(int status, int currentCommand, long rowCount)
  {
    super(254, status, currentCommand, rowCount);
  }
}
