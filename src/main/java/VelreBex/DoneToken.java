package VelreBex;

/**
 * DONE (0xFD): the end of a statement; the row count (also read as {@code count}) is valid when
 * the status has DONE_COUNT (0x10).
 */
public class DoneToken extends Element
{
  public final int status;
  public final int currentCommand;
  public final long rowCount;
  public final long count;

  public DoneToken(int status, int currentCommand, long rowCount)
  {
    this(253, status, currentCommand, rowCount);
  }

  protected DoneToken(int type, int status, int currentCommand, long rowCount)
  {
    super(type);
    this.status = status;
    this.currentCommand = currentCommand;
    this.rowCount = this.count = rowCount;
  }

  public static boolean hasRowCount(int status)
  {
    return (status & 0x10) != 0;
  }
}
