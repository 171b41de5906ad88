package VelreBex;

import java.util.Date;

/**
 * A date/time parameter value that keeps the SQL type it was bound as: 0 datetime, 1 date, 2 time.
 */
public class TemporalValue extends Date
{
  private final int kind;

  public TemporalValue(long time, int kind)
  {
    super(time);
    this.kind = kind;
  }

  public int getKind()
  {
    return kind;
  }
}
