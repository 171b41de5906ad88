package VelreBex;

/**
 * A {@link CalendarDate} with its time of day, under the name the date ranges use.
 */
public class CalendarDateTime extends CalendarDate
{
  public CalendarDateTime()
  {
  }

  public CalendarDateTime(int year, int month, int day, int hour, int minute, int second)
  {
    super(year, month, day, hour, minute, second);
  }
}
