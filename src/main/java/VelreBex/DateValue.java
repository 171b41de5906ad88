package VelreBex;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A date value with its kind, so that it is written as a timestamp (0), a date (1) or a time (2).
 */
public class DateValue
{
  private final Date date;
  private int kind;

  public DateValue(Date date)
  {
    this.date = date;
  }

  public void setKind(int kind)
  {
    this.kind = kind;
  }

  public Date getDate()
  {
    return date;
  }

  @Override
  public String toString()
  {
    if (kind == 1) return new SimpleDateFormat("yyyy-MM-dd").format(date);
    if (kind == 2) return new SimpleDateFormat("HH:mm:ss").format(date);
    return (date instanceof java.sql.Timestamp ? date : new java.sql.Timestamp(date.getTime())).toString();
  }
}
