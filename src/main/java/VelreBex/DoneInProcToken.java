package VelreBex;

/**
 * DONEINPROC (0xFF): the end of a statement inside a stored procedure.
 */
public class DoneInProcToken extends DoneToken
{
  public DoneInProcToken(int status, int currentCommand, long rowCount)
  {
    super(255, status, currentCommand, rowCount);
  }
}
