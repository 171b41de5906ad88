package VelreBex;

import java.math.BigDecimal;

/**
 * Converts a column value to the Java type a getter asks for; the second argument picks the type.
 */
interface TypeConverter
{
  /** The converter of the default type mapping. */
  TypeConverter INSTANCE = new TypeMapper(new TypeMapping());

  Object convert(Object value, long type) throws Exception;

  Object convert(Object value, boolean type) throws Exception;

  Object convert(Object value, byte type) throws Exception;

  Object convert(Object value, short type) throws Exception;

  Object convert(Object value, int type) throws Exception;

  Object convert(Object value, BigDecimal type) throws Exception;

  Object convert(Object value, float type) throws Exception;

  Object convert(Object value, double type) throws Exception;

  /**
   * The value as the given java.sql.Types type, with the column's length.
   */
  Object convert(Object value, int sqlType, int length, Object format) throws Exception;

  default Object convert(Object value, int sqlType, int length) throws Exception
  {
    return convert(value, sqlType, length, null);
  }

  static String toText(Object value, String fallback)
  {
    return value == null ? fallback : value.toString();
  }

  static double toDouble(Object value, double fallback)
  {
    return ValueConverter.toDouble(value, fallback);
  }

  /** A date, a timestamp or date text as a moment; null gives the fallback. */
  static DateTimeValue toDateTime(Object value, DateTimeValue fallback) throws java.text.ParseException
  {
    if (value == null) return fallback;
    if (value instanceof java.util.Date) return new DateTimeValue(((java.util.Date) value).getTime());
    return DateTimeValue.parse(value.toString());
  }

  /**
   * The value as it is handed to convert; the values a reply decodes need no change.
   */
  default Object normalize(Object value)
  {
    return value;
  }
}
