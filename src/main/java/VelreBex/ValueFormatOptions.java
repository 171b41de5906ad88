package VelreBex;

/**
 * How bound parameter values are written: the date-time and date patterns (null or empty: the default form);
 * the time and number patterns are kept for callers that give them.
 */
public class ValueFormatOptions
{
  final String datetimeFormat;
  final String dateFormat;
  final String timeFormat;
  final String numberFormat;

  public ValueFormatOptions(String datetimeFormat, String dateFormat, String timeFormat, String numberFormat)
  {
    this.datetimeFormat = datetimeFormat;
    this.dateFormat = dateFormat;
    this.timeFormat = timeFormat;
    this.numberFormat = numberFormat;
  }
}
