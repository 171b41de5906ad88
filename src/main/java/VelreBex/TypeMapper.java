package VelreBex;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.UUID;

/**
 * Converts the values a reply decodes (numbers, Boolean, BigDecimal, String, byte[], UUID, dates and
 * times, and the DateValue of a date column) to the Java type of the java.sql.Types a getter asks for.
 * A value that has no such form is refused with an exception that names both types.
 */
class TypeMapper implements TypeConverter
{
  private static final int GUID = 66647;

  private final TypeMapping mapping;

  public TypeMapper(TypeMapping mapping)
  {
    this.mapping = mapping;
  }

  public Object convert(Object value, long type) throws Exception
  {
    return value == null ? null : Long.valueOf(toInteger(value, Long.MIN_VALUE, Long.MAX_VALUE, "BIGINT").longValue());
  }

  public Object convert(Object value, boolean type) throws Exception
  {
    if (value == null || value instanceof Boolean) return value;
    if (value instanceof Number) return Boolean.valueOf(toDecimal(value, "BOOLEAN").signum() != 0);
    String text = value instanceof String ? ((String) value).trim() : null;
    if ("1".equals(text) || "true".equalsIgnoreCase(text)) return Boolean.TRUE;
    if ("0".equals(text) || "false".equalsIgnoreCase(text)) return Boolean.FALSE;
    throw refuse(value, "BOOLEAN");
  }

  // A tinyint (0 to 255) comes out as a byte, as it is stored.
  public Object convert(Object value, byte type) throws Exception
  {
    return value == null ? null : Byte.valueOf((byte) toInteger(value, Byte.MIN_VALUE, 255, "TINYINT").intValue());
  }

  public Object convert(Object value, short type) throws Exception
  {
    return value == null ? null : Short.valueOf(toInteger(value, Short.MIN_VALUE, Short.MAX_VALUE, "SMALLINT").shortValue());
  }

  public Object convert(Object value, int type) throws Exception
  {
    return value == null ? null : Integer.valueOf(toInteger(value, Integer.MIN_VALUE, Integer.MAX_VALUE, "INTEGER").intValue());
  }

  public Object convert(Object value, BigDecimal type) throws Exception
  {
    return value == null ? null : toDecimal(value, "DECIMAL");
  }

  public Object convert(Object value, float type) throws Exception
  {
    return value == null ? null : Float.valueOf(toDecimal(value, "REAL").floatValue());
  }

  public Object convert(Object value, double type) throws Exception
  {
    if (value == null || value instanceof Double) return value;
    return Double.valueOf(toDecimal(value, "DOUBLE").doubleValue());
  }

  public Object convert(Object value, int sqlType, int length, Object format) throws Exception
  {
    if (value == null) return null;
    switch (sqlType)
    {
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.LONGNVARCHAR:
      case Types.CLOB:
      case Types.NCLOB:
        return toText(value);
      case Types.BIT:
      case Types.BOOLEAN:
        return convert(value, false);
      case Types.TINYINT:
        return convert(value, (byte) 0);
      case Types.SMALLINT:
        return convert(value, (short) 0);
      case Types.INTEGER:
        return convert(value, 0);
      case Types.BIGINT:
        return convert(value, 0L);
      case Types.REAL:
        return convert(value, 0F);
      case Types.FLOAT:
      case Types.DOUBLE:
        return convert(value, 0D);
      case Types.DECIMAL:
      case Types.NUMERIC:
        return toDecimal(value, "DECIMAL");
      case Types.DATE:
      case Types.TIME:
      case Types.TIMESTAMP:
        return toDateTime(value, sqlType);
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY:
      case Types.BLOB:
        if (value instanceof byte[]) return value;
        if (value instanceof String) return StringUtil.toBytes((String) value);
        if (value instanceof UUID) return ValueConverter.toGuidBytes(value);
        throw refuse(value, "BINARY");
      case GUID:
        if (value instanceof UUID) return value;
        if (value instanceof String) return UUID.fromString(((String) value).trim());
        throw refuse(value, "GUID");
      case Types.JAVA_OBJECT:
      case Types.OTHER:
        return value instanceof DateValue ? ((DateValue) value).getDate() : value;
      default:
        throw new Exception("The value " + value + " can not be converted to the SQL type " + sqlType + ": the type is not supported.");
    }
  }

  private String toText(Object value)
  {
    if (value instanceof Boolean) return mapping.isBooleanAsBit() ? (((Boolean) value) ? "1" : "0") : value.toString();
    if (value instanceof BigDecimal) return ((BigDecimal) value).toPlainString();
    if (value instanceof byte[]) return hex((byte[]) value);
    return value.toString();
  }

  private static String hex(byte[] value)
  {
    StringBuilder text = new StringBuilder();
    for (byte b : value) text.append(String.format("%02X", b & 0xFF));
    return text.toString();
  }

  private static BigDecimal toDecimal(Object value, String type) throws Exception
  {
    if (value instanceof BigDecimal) return (BigDecimal) value;
    if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) return BigDecimal.valueOf(((Number) value).longValue());
    if (value instanceof Float || value instanceof Double) return new BigDecimal(value.toString());
    if (value instanceof Boolean) return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
    if (value instanceof String)
    {
      try
      {
        return new BigDecimal(((String) value).trim());
      }
      catch (NumberFormatException e)
      {
        throw refuse(value, type);
      }
    }
    throw refuse(value, type);
  }

  // A whole number: the fraction is dropped; a value outside [min, max] is refused.
  private static BigInteger toInteger(Object value, long min, long max, String type) throws Exception
  {
    BigInteger number = toDecimal(value, type).toBigInteger();
    if (number.compareTo(BigInteger.valueOf(min)) < 0 || number.compareTo(BigInteger.valueOf(max)) > 0)
    {
      throw new Exception("The value " + value + " is out of the range of the " + type + " type.");
    }
    return number;
  }

  private static Object toDateTime(Object value, int sqlType) throws Exception
  {
    String type = sqlType == Types.DATE ? "DATE" : sqlType == Types.TIME ? "TIME" : "TIMESTAMP";
    Timestamp timestamp;
    if (value instanceof DateValue) value = ((DateValue) value).getDate();
    if (value instanceof Timestamp) timestamp = (Timestamp) value;
    else if (value instanceof Date) timestamp = new Timestamp(((Date) value).getTime());
    else if (value instanceof String)
    {
      String text = ((String) value).trim();
      try
      {
        if (text.indexOf(' ') > 0) timestamp = Timestamp.valueOf(text);
        else if (text.indexOf(':') > 0) timestamp = new Timestamp(Time.valueOf(text).getTime());
        else timestamp = new Timestamp(java.sql.Date.valueOf(text).getTime());
      }
      catch (IllegalArgumentException e)
      {
        throw refuse(value, type);
      }
    }
    else throw refuse(value, type);
    if (sqlType == Types.DATE) return java.sql.Date.valueOf(timestamp.toLocalDateTime().toLocalDate());
    if (sqlType == Types.TIME) return value instanceof Time ? value : Time.valueOf(timestamp.toLocalDateTime().toLocalTime());
    return timestamp;
  }

  private static Exception refuse(Object value, String type)
  {
    Object text = value instanceof byte[] ? "0x" + hex((byte[]) value) : value;
    return new Exception("The value '" + text + "' of type " + value.getClass().getSimpleName() + " can not be converted to " + type + ".");
  }
}
