package VelreBex;

/**
 * Writes a date in a SimpleDateFormat pattern.
 */
class DateFormatter
{
  private final String pattern;

  DateFormatter(String pattern)
  {
    this.pattern = pattern;
  }

  String format(CalendarDate date)
  {
    return date.format(pattern);
  }
}
