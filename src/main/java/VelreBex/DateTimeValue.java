package VelreBex;

/**
 * A moment, as the JWT claims take it.
 */
final class DateTimeValue
{
  private final long millis;

  DateTimeValue(long millis)
  {
    this.millis = millis;
  }

  static DateTimeValue now()
  {
    return new DateTimeValue(System.currentTimeMillis());
  }

  /** Seconds since 1970-01-01T00:00Z (a JWT NumericDate). */
  long getTime()
  {
    return millis / 1000;
  }

  /** Now. */
  DateTimeValue()
  {
    this(System.currentTimeMillis());
  }

  private java.time.LocalDateTime local()
  {
    return java.time.LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(millis), java.time.ZoneId.systemDefault());
  }

  int getDayOfYear()
  {
    return local().getDayOfYear();
  }

  int getMonth()
  {
    return local().getMonthValue();
  }

  private static final String[] FORMATS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss",
      "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMdd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy" };

  /** Date text in one of the common forms (ISO dates and times, yyyyMMdd, MM/dd/yyyy), read in the local zone. */
  static DateTimeValue parse(String text) throws java.text.ParseException
  {
    for (String format : FORMATS)
    {
      try
      {
        return parseWithFormat(text, format);
      }
      catch (java.text.ParseException e)
      {
        // try the next form
      }
    }
    throw new java.text.ParseException("Not a date: " + text, 0);
  }

  /** Date text in the given SimpleDateFormat pattern, read strictly and to its end. */
  static DateTimeValue parseWithFormat(String text, String format) throws java.text.ParseException
  {
    java.text.SimpleDateFormat parser = new java.text.SimpleDateFormat(format);
    parser.setLenient(false);
    java.text.ParsePosition position = new java.text.ParsePosition(0);
    java.util.Date date = parser.parse(text.trim(), position);
    if (date == null || position.getIndex() != text.trim().length())
      throw new java.text.ParseException("Not a date in the form " + format + ": " + text, position.getErrorIndex());
    return new DateTimeValue(date.getTime());
  }
}
