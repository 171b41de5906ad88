package VelreBex;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Turns the TDS date and time encodings into calendars (dates on the proleptic Gregorian
 * calendar, as SQL Server counts them) and GUID bytes into a UUID.
 */
public class CalendarUtil
{
  public static final TimeZone UTC = new SimpleTimeZone(0, "UTC");

  /**
   * SMALLDATETIME: unsigned days since 1900-01-01 and minutes of the day.
   */
  public static Calendar fromSmallDateTime(byte[] data, long version) throws Exception
  {
    boolean little = version >= 112L;
    int days = little ? BinaryReader.uint16LEAt(data, 0) : BinaryReader.uint16BEAt(data, 0);
    int minutes = little ? BinaryReader.uint16LEAt(data, 2) : BinaryReader.uint16BEAt(data, 2);
    Calendar calendar = calendar(TimeZone.getDefault(), 1900, 1 + days);
    calendar.add(Calendar.MINUTE, minutes);
    return calendar;
  }

  /**
   * DATETIME: days since 1900-01-01 and the time of day in 1/300 seconds.
   */
  public static Calendar fromDateTime(byte[] data, long version) throws Exception
  {
    boolean little = version >= 112L;
    int days = little ? BinaryReader.int32LEAt(data, 0) : BinaryReader.int32BEAt(data, 0);
    long ticks = (little ? BinaryReader.int32LEAt(data, 4) : BinaryReader.int32BEAt(data, 4)) & 0xFFFFFFFFL;
    Calendar calendar = calendar(TimeZone.getDefault(), 1900, 1 + days);
    calendar.add(Calendar.MILLISECOND, (int) ((ticks * 10 + 1) / 3));
    return calendar;
  }

  /**
   * DATE: 3 bytes, days since 0001-01-01.
   */
  public static Calendar fromDate(TimeZone zone, byte[] data) throws Exception
  {
    return calendar(zone, 1, 1 + BinaryReader.uint24LEAt(data, 0));
  }

  /**
   * TIME(scale): the time of day in units of 10^-scale seconds, on 1970-01-01.
   */
  public static Calendar fromTime(byte[] data, short scale) throws Exception
  {
    Calendar calendar = calendar(TimeZone.getDefault(), 1970, 1);
    calendar.add(Calendar.MILLISECOND, (int) (ticks(data, data.length, scale) / 10000L));
    return calendar;
  }

  /**
   * DATETIME2(scale): TIME(scale) followed by DATE.
   */
  public static Calendar fromDateTime2(byte[] data, short scale, TimeZone zone) throws Exception
  {
    int timeLength = data.length - 3;
    Calendar calendar = calendar(zone, 1, 1 + BinaryReader.uint24LEAt(data, timeLength));
    calendar.add(Calendar.MILLISECOND, (int) (ticks(data, timeLength, scale) / 10000L));
    return calendar;
  }

  /**
   * A GUID whose first three groups are little-endian.
   */
  public static UUID toGuid(byte[] data) throws Exception
  {
    long high = (BinaryReader.int32LEAt(data, 0) & 0xFFFFFFFFL) << 32 | (long) BinaryReader.uint16LEAt(data, 4) << 16 | BinaryReader.uint16LEAt(data, 6);
    return new UUID(high, BinaryReader.int64BEAt(data, 8));
  }

  // 100-nanosecond ticks of a time of the given scale
  private static long ticks(byte[] data, int length, short scale)
  {
    long value = 0;
    for (int i = length - 1; i >= 0; i--) value = value << 8 | (data[i] & 0xFF);
    for (int i = scale; i < 7; i++) value *= 10;
    return value;
  }

  private static Calendar calendar(TimeZone zone, int year, int dayOfYear)
  {
    GregorianCalendar calendar = new GregorianCalendar(zone, Locale.US);
    calendar.setGregorianChange(new Date(Long.MIN_VALUE));
    calendar.clear();
    calendar.set(year, 0, 1);
    calendar.add(Calendar.DAY_OF_MONTH, dayOfYear - 1);
    return calendar;
  }
}
