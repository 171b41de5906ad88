/*
 * Converts column values to another java.sql.Types type and encodes parameter values into fixed
 * byte layouts. convertValue returns the value unchanged when the target type equals the column
 * type or the value is null. Otherwise date, time and timestamp columns are wrapped in a
 * DateValue, and byte or string columns with binary, stream or CLOB targets are returned as bytes
 * or streams. Numeric targets and every unmatched pair go to the TypeConverter. The static helpers
 * coerce loose objects to text, numbers, booleans, dates and bytes, and read dates in the default
 * time zone through local(). INVARIANT, which has neither converter nor session, serves format and
 * parse.
 */
package VelreBex;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Converts column values to a requested SQL type.
 */
abstract class ValueConverter
{
   /**
    * Stays null; for DECIMAL targets it is passed as the default, which makes the call bind to the
    * converter's BigDecimal-typed convert overload.
    */
   private static final BigDecimal NULL_DECIMAL;
   /**
    * Scratch buffer for timestamp text, reused across calls and cleared with setLength(0) before
    * each use.
    */
   private final StringBuilder buffer;
   private TypeConverter converter;
   protected LoginSettings session;

   static
   {
      NULL_DECIMAL = null;
   }

   protected ValueConverter(TypeConverter converter, LoginSettings session)
   {
      this.buffer = new StringBuilder();
      this.converter = converter;
      this.session = session;
   }

   /**
    * The two early returns run before any cast, so the casts below never see null. The date
    * branches either return or replace value with a DateValue that continues to the switch at the
    * end.
    */
   protected Object convertValue(Object value, ColumnInfo columnInfo, int newType) throws Exception
   {
      if (newType == columnInfo.getType())
      {
         return value;
      }
      if (null == value)
      {
         return value;
      }
      if (Types.TIMESTAMP == columnInfo.getType())
      {
         if (java.sql.Types.TIMESTAMP == newType)
         {
            return value;
         }
         LoginSettings settings = getSession();
         String text;
         // Timestamps become text only when the session has a date-time string format. Example:
         // text ending ".5" with column length 3 keeps its full text and gets two zeros, giving
         // ".500".
         if (settings != null && StringUtil.hasText(settings.dateTimeStringFormat))
         {
            text = ((Timestamp) value).toString();
            buffer.setLength(0);
            if (columnInfo.getLength() > 0)
            {
               buffer.append(text);
            }
            else
            {
               // A column length of 0 means no fractional seconds, so the dot and the digits after
               // it are cut off.
               String trimmed = text.substring(0, text.lastIndexOf("."));
               buffer.append(trimmed);
            }
            //pad zeros.
            int missingDigits = columnInfo.getLength() - (text.substring(text.lastIndexOf(".") + 1)).length();
            // missingDigits is the column length minus the fraction digits in the original text.
            // When it is zero or negative, nothing is appended.
            while(missingDigits > 0)
            {
               buffer.append("0");
               missingDigits--;
            }
            value = buffer.toString();
            return value;
         }
         // Without a format, the timestamp goes on as a DateValue of kind 0. DATE columns use kind
         // 1 and TIME columns kind 2, then all three reach the switch.
         DateValue date = new DateValue((java.util.Date) value);
         date.setKind(0);
         value = date;
      }
      else if (Types.DATE == columnInfo.getType())
      {
         if (Types.DATE == newType)
         {
            return value;
         }
         DateValue date = new DateValue((java.util.Date) value);
         date.setKind(1);
         value = date;
      }
      else if (Types.TIME == columnInfo.getType())
      {
         if (Types.TIME == newType)
         {
            return value;
         }
         DateValue date = new DateValue((java.util.Date) value);
         date.setKind(2);
         value = date;
      }
      else if (66647 == columnInfo.getType())
      {
         // For column type 66647 only a VARCHAR target is handled here, as the converter's text
         // upper-cased. Other targets fall through to the switch.
         if ((Types.VARCHAR == newType))
         {
            String string = (String) converter.convert(value, Types.VARCHAR, 0, null);
            if (string != null)
            {
               string = string.toUpperCase();
            }
            return string;
         }
      }
      else
      {
         // For other columns, byte-array columns pass through to BINARY or BLOB and LONGNVARCHAR
         // strings become StringUtil bytes. LONGVARBINARY and LONGVARCHAR targets get a
         // ByteArrayInputStream, and CLOB gets a CharStream. Any pair not matched here falls to
         // the switch.
         if (Types.BINARY == newType)
         {
            if ((columnInfo.getType() == Types.LONGVARBINARY) || (columnInfo.getType() == Types.VARBINARY))
            {
               return value;
            }
            if (columnInfo.getType() == Types.LONGNVARCHAR)
            {
               return StringUtil.toBytes((String) value);
            }
         }
         else
         {
            if (Types.LONGVARBINARY == newType)
            {
               if (Types.VARBINARY == columnInfo.getType() || Types.BINARY == columnInfo.getType())
               {
                  return new ByteArrayInputStream((byte[]) value);
               }
               if (Types.LONGNVARCHAR == columnInfo.getType())
               {
                  return new ByteArrayInputStream(StringUtil.toBytes((String) value));
               }
            }
            else
            {
               if (Types.LONGVARCHAR == newType)
               {
                  if (Types.LONGVARBINARY == columnInfo.getType() || Types.VARBINARY == columnInfo.getType() || Types.BINARY == columnInfo.getType())
                  {
                     return new ByteArrayInputStream((byte[]) value);
                  }
               }
               else
               {
                  if (Types.CLOB == newType)
                  {
                     if (Types.LONGNVARCHAR == columnInfo.getType())
                     {
                        return new CharStream(((String) value).toCharArray());
                     }
                  }
                  else
                  {
                     if (Types.BLOB == newType)
                     {
                        if ((columnInfo.getType() == Types.LONGVARBINARY) || (columnInfo.getType() == Types.VARBINARY) || (columnInfo.getType() == Types.BINARY))
                        {
                           return value;
                        }
                        if (columnInfo.getType() == Types.LONGNVARCHAR)
                        {
                           return StringUtil.toBytes((String) value);
                        }
                     }
                  }
               }
            }
         }
      }
      // Numeric targets use the typed convert overloads with a zero, false or null default. Every
      // other type uses the general convert with the column length.
      switch (newType)
      {
         case Types.BIGINT:
            return converter.convert(value, (long) 0);
         case Types.BOOLEAN:
            return converter.convert(value, false);
         case Types.TINYINT:
            return converter.convert(value, (byte) 0);
         case Types.SMALLINT:
            return converter.convert(value, (short) 0);
         case Types.INTEGER:
            return converter.convert(value, 0);
         case Types.DECIMAL:
            return converter.convert(value, NULL_DECIMAL);
         case Types.FLOAT:
            return converter.convert(value, (float) 0);
         case Types.DOUBLE:
            return converter.convert(value, (double) 0);
         default:
            break;
      }
      return converter.convert(value, newType, columnInfo.getLength(), null);
   }

   /**
    * Protected entry point that subclasses can override, while convertValue keeps the base logic.
    */
   protected Object convert(Object value, ColumnInfo columnInfo, int newType) throws Exception
   {
      return convertValue(value, columnInfo, newType);
   }

   protected abstract LoginSettings getSession();

   // Conversions of parameter values for the TDS writers; dates and times are local.

   public static String toText(Object value)
   {
      return value == null ? null : value.toString();
   }

   /**
    * Goes through toLong, so "12.9" gives 12, and the cast keeps only the low 32 bits.
    */
   public static int toInt(Object value)
   {
      return (int) toLong(value);
   }

   public static long toLong(Object value)
   {
      if (value instanceof Number) return ((Number) value).longValue();
      if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? 1L : 0L;
      // Text is parsed as a BigDecimal, so "3.7" gives 3. A null value makes trim throw
      // NullPointerException.
      return new BigDecimal(toText(value).trim()).longValue();
   }

   public static double toDouble(Object value)
   {
      if (value instanceof Number) return ((Number) value).doubleValue();
      if (value instanceof Boolean) return ((Boolean) value).booleanValue() ? 1D : 0D;
      return Double.parseDouble(toText(value).trim());
   }

   public static boolean toBoolean(Object value)
   {
      if (value instanceof Boolean) return ((Boolean) value).booleanValue();
      if (value instanceof Number) return ((Number) value).doubleValue() != 0;
      String text = toText(value).trim();
      // Only "true" in any case or exactly "1" count as true, so "yes" and "2" give false.
      return "true".equalsIgnoreCase(text) || "1".equals(text);
   }

   public static java.util.Date toDate(Object value)
   {
      if (value instanceof java.util.Date) return (java.util.Date) value;
      if (value instanceof java.util.Calendar) return ((java.util.Calendar) value).getTime();
      // Numbers are taken as epoch milliseconds.
      if (value instanceof Number) return new Timestamp(((Number) value).longValue());
      String text = toText(value).trim();
      // A space after the first character selects timestamp escape form. Otherwise a colon selects
      // Time and anything else Date.
      if (text.indexOf(' ') > 0) return Timestamp.valueOf(text);
      return text.indexOf(':') > 0 ? (java.util.Date) java.sql.Time.valueOf(text) : java.sql.Date.valueOf(text);
   }

   public static byte[] toBinary(Object value)
   {
      // Text that is not already a byte array is encoded as UTF-8.
      return value instanceof byte[] ? (byte[]) value : toText(value).getBytes(Charsets.UTF8);
   }

   /**
    * A GUID as SQL Server stores it: the first three groups little-endian, the rest as written.
    */
   public static byte[] toGuidBytes(Object value)
   {
      if (value instanceof byte[]) return (byte[]) value;
      // The high 64 bits are split into a 32-bit group and two 16-bit groups that ByteConverter
      // writes at offsets 0, 4 and 6. The low 64 bits are written most significant byte first, so
      // byte 8 holds bits 63 to 56.
      java.util.UUID uuid = value instanceof java.util.UUID ? (java.util.UUID) value : java.util.UUID.fromString(toText(value).trim());
      byte[] bytes = new byte[16];
      long high = uuid.getMostSignificantBits();
      ByteConverter.putInt32(bytes, 0, (int) (high >>> 32));
      ByteConverter.putInt16(bytes, 4, (int) (high >>> 16));
      ByteConverter.putInt16(bytes, 6, (int) high);
      for (int i = 0; i < 8; i++) bytes[8 + i] = (byte) (uuid.getLeastSignificantBits() >>> (56 - 8 * i));
      return bytes;
   }

   /**
    * DATE: 3 bytes, the days since 0001-01-01.
    */
   public static byte[] encodeDate(java.util.Date date)
   {
      byte[] bytes = new byte[3];
      // The day count is a difference of epoch days, stored low byte first. The first day of year
      // 1 encodes as 0, 0, 0 and the next day as 1, 0, 0.
      long days = local(date).toLocalDate().toEpochDay() - java.time.LocalDate.of(1, 1, 1).toEpochDay();
      bytes[0] = (byte) days;
      bytes[1] = (byte) (days >>> 8);
      bytes[2] = (byte) (days >>> 16);
      return bytes;
   }

   /**
    * TIME(scale): 5 bytes, the time of day in units of 10^-scale seconds; TIME(0..2) uses the first
    * 3 and TIME(3..4) the first 4.
    */
   public static byte[] encodeTime(java.util.Date date, short scale)
   {
      java.time.LocalTime time = local(date).toLocalTime();
      // Example at scale 3: 1.5 seconds past midnight gives 1 × 1000 + 500000000 / 10^6 = 1500
      // ticks. Higher digits of the fraction are truncated, not rounded.
      long ticks = time.toSecondOfDay() * (long) Math.pow(10, scale) + time.getNano() / (long) Math.pow(10, 9 - scale);
      byte[] bytes = new byte[5];
      // The ticks are written low byte first into all five bytes, whatever the scale.
      for (int i = 0; i < 5; i++) bytes[i] = (byte) (ticks >>> (8 * i));
      return bytes;
   }

   /**
    * DATETIME: the days since 1900-01-01, then the time of day in 1/300 seconds.
    */
   public static byte[] encodeDateTime(java.util.Date date)
   {
      java.time.LocalDateTime local = local(date);
      byte[] bytes = new byte[8];
      // Milliseconds × 3 + 5, divided by 10, rounds to the nearest 1/300 second: 1 ms gives 0 and
      // 2 ms gives 1. 25920000 is 24 × 3600 × 300, the ticks in a day, so a time that rounds up to
      // midnight carries into the day count.
      long ticks = (local.toLocalTime().toNanoOfDay() / 1000000L * 3 + 5) / 10;
      ByteConverter.putInt32(bytes, 0, (int) (local.toLocalDate().toEpochDay() - BASE_1900 + ticks / 25920000));
      ByteConverter.putInt32(bytes, 4, (int) (ticks % 25920000));
      return bytes;
   }

   /**
    * SMALLDATETIME: the days since 1900-01-01 and the minutes of the day, unsigned.
    */
   public static byte[] encodeSmallDateTime(java.util.Date date)
   {
      java.time.LocalDateTime local = local(date);
      byte[] bytes = new byte[4];
      ByteConverter.putInt16(bytes, 0, (int) (local.toLocalDate().toEpochDay() - BASE_1900));
      // Minutes of the day; seconds are dropped, not rounded.
      ByteConverter.putInt16(bytes, 2, local.getHour() * 60 + local.getMinute());
      return bytes;
   }

   /**
    * These range checks compare only the local calendar day, so the time of day never puts a value
    * out of range.
    */
   public static boolean isOutOfDateRange(java.util.Date date)
   {
      return outside(date, java.time.LocalDate.of(1, 1, 1), java.time.LocalDate.of(9999, 12, 31));
   }

   public static boolean isOutOfDateTimeRange(java.util.Date date)
   {
      return outside(date, java.time.LocalDate.of(1753, 1, 1), java.time.LocalDate.of(9999, 12, 31));
   }

   public static boolean isOutOfSmallDateTimeRange(java.util.Date date)
   {
      return outside(date, java.time.LocalDate.of(1900, 1, 1), java.time.LocalDate.of(2079, 6, 6));
   }

   /**
    * Epoch day of the first day of 1900, subtracted in the DATETIME and SMALLDATETIME encodings.
    */
   private static final long BASE_1900 = java.time.LocalDate.of(1900, 1, 1).toEpochDay();

   private static boolean outside(java.util.Date date, java.time.LocalDate first, java.time.LocalDate last)
   {
      java.time.LocalDate day = local(date).toLocalDate();
      return day.isBefore(first) || day.isAfter(last);
   }

   private static java.time.LocalDateTime local(java.util.Date date)
   {
      // Timestamps keep their nanoseconds. Other Dates go through their milliseconds, and
      // toLocalDateTime applies the default time zone.
      return (date instanceof Timestamp ? (Timestamp) date : new Timestamp(date.getTime())).toLocalDateTime();
   }

   public static double toDouble(Object value, double fallback)
   {
      return value == null ? fallback : toDouble(value);
   }

   /** The converter of values as the API exchanges them: numbers without exponent, dates in JDBC escape form. */
   static final ValueConverter INVARIANT = new ValueConverter(null, null)
   {
      // The session field is null here, so convertValue's session-format timestamp branch never
      // applies.
      protected LoginSettings getSession() { return session; }
   };

   // A value as text; null stays null.
   String format(Object value)
   {
      // Finite doubles and floats go through their decimal string, so 0.1 formats as "0.1" rather
      // than the binary expansion. NaN and infinities keep Double.toString.
      if ((value instanceof Double || value instanceof Float) && Double.isFinite(((Number) value).doubleValue())) value = new BigDecimal(value.toString());
      // Strips zeros and avoids exponents: 1E+2 becomes "100" and 2.50 becomes "2.5".
      if (value instanceof BigDecimal) return ((BigDecimal) value).stripTrailingZeros().toPlainString();
      // Plain java.util.Date values become Timestamps so toString gives JDBC escape form.
      if (value instanceof java.util.Date && !(value instanceof Timestamp || value instanceof java.sql.Date || value instanceof java.sql.Time))
         value = new Timestamp(((java.util.Date) value).getTime());
      return value == null ? null : value.toString();
   }

   // Text as a value of the java.sql.Types type (a decimal of at most size digits); a RemoteException when it is not one.
   Object parse(String text, int sqlType, int size)
   {
      String s = text.trim();
      try
      {
         switch (sqlType)
         {
            case Types.DECIMAL:
            case Types.NUMERIC:
               BigDecimal d = new BigDecimal(s);
               // Precision counts significant digits: "123.45" has 5, so it is rejected when size
               // is 4. A size of 0 or less skips the check.
               if (size > 0 && d.precision() > size) throw new NumberFormatException();
               return d;
            case Types.DOUBLE:
            case Types.FLOAT:
            case Types.REAL: return Double.valueOf(s);
            // Ten-character TIMESTAMP text is taken as a date alone and gets midnight appended.
            // DATE keeps only the first ten characters.
            case Types.TIMESTAMP: return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
            case Types.DATE: return java.sql.Date.valueOf(s.length() > 10 ? s.substring(0, 10) : s);
            default: return text;
         }
      }
      catch (IllegalArgumentException e)
      {
         // NumberFormatException is an IllegalArgumentException, as are the valueOf failures, so
         // every parse failure ends here quoting the original text. A null text throws at trim,
         // before the try.
         throw new RemoteException("InvalidValue", "[" + text + "] is not a value of the column's type " + sqlType + ".", e);
      }
   }
}
