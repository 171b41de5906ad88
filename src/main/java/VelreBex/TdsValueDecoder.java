/*
 * Decodes single column values from a TDS data stream into Java objects: numbers, money and
 * decimals as BigDecimal or boxed primitives, dates and times as java.sql types, text as String
 * and binary as byte arrays. Each reader pulls bytes from the given TdsInput in wire order, so a
 * call must start exactly at the value's first byte and leaves the input just past it. The
 * tdsVersion argument picks byte order and layout: versions of 112 and up read little-endian,
 * lower ones big-endian, and some types are refused at the newer versions. Nullable "N" readers
 * first consume a length prefix and hand it to a shared value reader, which sql_variant decoding
 * reuses with a length derived from its own header. Most readers rewrap any failure as a plain
 * Exception carrying StringUtil's message text.
 */
package VelreBex;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Has no fields; every method is static, and all state lives in the TdsInput passed in, whose read
 * position each call advances.
 */
public class TdsValueDecoder {
  // NULLTYPE
  public static Object readNull(TdsInput tdsInput, long tdsVersion) throws Exception {
    // Do nothing - don't even need to consume length value.
    return null;
  }

  // SQLInt1
  public static Object readByte(TdsInput tdsInput, long tdsVersion) throws Exception {
    // The catch turns any failure into a plain Exception holding StringUtil's message, so callers
    // cannot catch TdsException or IOException by type from this method; most readers below repeat
    // this pattern.
    try {
      // The unsigned byte 0..255 is boxed as a Short so values above 127 stay positive, e.g. 0xC8
      // returns 200.
      return (short) tdsInput.readUInt8();
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // SQLBit
  public static Object readBit(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      // Only the lowest bit counts, so a byte of 2 yields false and 3 yields true.
      int val = (tdsInput.readUInt8()) & 0x01;
      return (val > 0);
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // SQLInt2
  public static Object readSmallInt(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        // Casting the unsigned 16-bit read to short restores the signed range, e.g. 0xFFFF becomes
        // -1 and 0x8000 becomes -32768.
        return (short) tdsInput.readUInt16();
      } else {
        return (short) tdsInput.readUInt16BigEndian();
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // SQLInt4
  public static Object readInt(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        return tdsInput.readInt32();
      } else {
        return tdsInput.readInt32BigEndian();
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // SQLDateTim4
  public static Object readSmallDateTime(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      // The four raw bytes go to CalendarUtil together with the version, and the Timestamp keeps
      // only the calendar's instant in milliseconds.
      Calendar calendar = CalendarUtil.fromSmallDateTime(tdsInput.readBytes(4), tdsVersion);
      return new Timestamp(calendar.getTimeInMillis());
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // FLT4TYPE
  public static Object readReal(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        return tdsInput.readFloat();
      } else {
        return tdsInput.readFloatBigEndian();
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  /**
   * Regular money is the eight-byte form of the shared money reader; no length prefix is read.
   */
  public static Object readMoney(TdsInput tdsInput, long tdsVersion) throws Exception {
    return readMoneyValue(tdsInput, tdsVersion, 8);
  }

  // SQLDateTime
  public static Object readDateTime(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      Calendar calendar = CalendarUtil.fromDateTime(tdsInput.readBytes(8), tdsVersion);
      return new Timestamp(calendar.getTimeInMillis());
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // FLT8TYPE
  public static Object readDouble(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        return tdsInput.readDouble();
      } else {
        return tdsInput.readDoubleBigEndian();
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // SQLMoney4
  public static Object readSmallMoney(TdsInput tdsInput, long tdsVersion) throws Exception {
    // Small money is the four-byte form, a signed 32-bit count of ten-thousandths, with no length
    // prefix.
    return readMoneyValue(tdsInput, tdsVersion, 4);
  }

  // SQLInt8
  public static Object readBigInt(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        return tdsInput.readInt64();
      } else {
        return tdsInput.readInt64BigEndian();
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // GUIDTYPE
  public static Object readUniqueIdentifierN(TdsInput tdsInput) throws Exception {
    // Data Length
    int dataLength = tdsInput.readUInt8();

    // Length 0 gives null and 16 gives the value; any other length fails inside readGuid after the
    // length byte has already been consumed.
    return readGuid(tdsInput, dataLength);
  }

  // GUIDTYPE VALUES
  public static Object readGuid(TdsInput tdsInput, int dataLength) throws Exception {
    try {
      // A zero length consumes nothing more and yields null; only exactly 16 bytes are read and
      // converted, and any other length throws before reading value bytes.
      if (dataLength == 0) {
        // No Data
        return null;
      } else if (dataLength == 16) {
        byte b[] = tdsInput.readBytes(dataLength);
        return CalendarUtil.toGuid(b);
      } else {
        throw new TdsException(20, ErrorMessages.invalidLength(dataLength, "GUIDTYPE"));
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // INTNTYPE
  public static Object readIntN(TdsInput tdsInput, long tdsVersion) throws Exception {
    // After the one-byte length, the width alone chooses the reader: 1 byte is unsigned and boxed
    // as Short, 2 bytes are a signed Short, and 4 and 8 bytes go to the 32- and 64-bit readers, so
    // the boxed result type varies with the stored width; lengths 3, 5, 6, 7 or above 8 throw.
    try {
      // Data Length
      int dataLength = tdsInput.readUInt8();

      // INT Bytes
      if (dataLength == 0) {
        // No Data
        return null;
      } else if (dataLength == 1) {
        // INT1
        return (short) tdsInput.readUInt8();
      } else if (dataLength == 2) {
        // INT2
        if (tdsVersion >= 112L) {
          return (short) tdsInput.readUInt16();
        } else {
          return (short) tdsInput.readUInt16BigEndian();
        }
      } else if (dataLength == 4) {
        // INT4
        if (tdsVersion >= 112L) {
          return tdsInput.readInt32();
        } else {
          return tdsInput.readInt32BigEndian();
        }
      } else if (dataLength == 8) {
        // INT8
        if (tdsVersion >= 112L) {
          return tdsInput.readInt64();
        } else {
          return tdsInput.readInt64BigEndian();
        }
      } else {
        throw new TdsException(1, ErrorMessages.unsupportedType("INT(" + dataLength + ")"));
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // DEC/NUMTYPE
  public static Object readDecimal(TdsInput tdsInput) throws Exception {
    try {
      // Always throws without touching the input, so no value bytes are consumed.
      throw new TdsException(20, ErrorMessages.unsupportedType("DECIMALTYPE and NUMERICTYPE"));
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // BITNTYPE
  public static Object readBitN(TdsInput tdsInput) throws Exception {
    try {
      // Data Length
      int dataLength = tdsInput.readUInt8();

      // Zero length gives null, and one gives a Boolean from the low bit of the next byte; any
      // other length throws after only the length byte was read.
      if (dataLength == 0) {
        // No Data
        return null;
      } else if (dataLength == 1) {
        // Value
        int val = tdsInput.readUInt8() & 0x01;
        return (val>0);
      } else {
        throw new TdsException(1, ErrorMessages.unsupportedType("BIT(" + dataLength + ")"));
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // DECIMALNTYPE
  public static Object readDecimalN(TdsInput tdsInput, long tdsVersion, short typePrecision, short typeScale) throws Exception {
      // Neither this method nor readDecimalValue has a try block, so failures, including
      // unsupported lengths, reach callers as the original exception rather than rewrapped.
      int dataLength = tdsInput.readUInt8();
      return readDecimalValue(tdsInput, tdsVersion, dataLength, typePrecision, typeScale);
  }

  // DECIMALNVALUE
  public static Object readDecimalValue(TdsInput tdsInput, long tdsVersion, int dataLength, short typePrecision, short typeScale) throws Exception {
    // The length counts the sign byte plus the magnitude, so 5, 9, 13 and 17 carry 4, 8, 12 and 16
    // magnitude bytes; typePrecision appears only in error text, while typeScale places the
    // decimal point.
    BigInteger bigInteger;
    int sign;
    long val;
    // The two version branches read the sign byte with opposite meanings: at 112 and above a sign
    // of 0 negates, below it a sign of 1 negates.
    if (tdsVersion >= 112L) {
      if (dataLength == 0) {
        // No Data
        return null;
      } else {
        // SIGN DEF:
        // 0  = Negative
        // 1  = Positive
        sign = tdsInput.readUInt8();

        // DATA
        if (dataLength == 5) {
          // 4 Byte Data Value
          val = tdsInput.readInt32();
          // Example: sign 0 with magnitude 12345 and scale 2 gives -123.45, while sign 1 gives
          // 123.45.
          if(sign == 0) {
            val = val * -1;
          }
          return BigDecimal.valueOf(val, typeScale);
        } else if (dataLength == 9) {
          // 8 Byte Data Value
          byte b[] = BinaryReader.reverse(tdsInput.readBytes(8), 0);
          // The magnitude arrives little-endian and is reversed into the big-endian order
          // BigInteger expects; here any sign byte other than 0 is treated as positive.
          bigInteger = new BigInteger(sign == 0 ? -1 : 1, b);
          return new BigDecimal(bigInteger, typeScale);
        } else if (dataLength == 13) {
          // 12 Byte Data Value
          byte b[] = tdsInput.readBytes(12);

          // Reverse the endian'ess of the data
          b = BinaryReader.reverse(b, 0);
          // Unlike the 9-byte case, a sign byte other than 0 is passed straight to BigInteger as
          // the signum, and values above 1 make its constructor throw NumberFormatException.
          if(sign == 0) {
            bigInteger = new BigInteger(-1, b);
          } else {
            bigInteger = new BigInteger(sign, b);
          }
          return new BigDecimal(bigInteger, typeScale);
        } else if (dataLength == 17) {
          // 16 Byte Data Value
          byte littleEndianBytes[] = tdsInput.readBytes(16);

          // Reverse the endian'ess of the data
          byte b[] = BinaryReader.reverse(littleEndianBytes, 0);
          // Same handling as the 12-byte case, with sixteen magnitude bytes after the sign byte.
          if(sign == 0) {
            bigInteger = new BigInteger(-1, b);
          } else {
            bigInteger = new BigInteger(sign, b);
          }
          return new BigDecimal(bigInteger, typeScale);
        } else {
          throw new TdsException(1, ErrorMessages.unsupportedType("DECIMALN(" + typePrecision + ", " + typeScale + ")VARLEN: " + dataLength));
        }
      }
    } else {
      // Below version 112 the magnitude is big-endian and used as read, and more lengths are
      // accepted, including a 2-byte form and a 6-byte form with a two-byte sign.
      if (dataLength == 0) {
        // No Data
        return null;
      } else if (dataLength == 2) {
        // 1 Byte Data Value
        sign = tdsInput.readUInt8();
        val = tdsInput.readUInt8();
        // Here a sign of 1 negates, e.g. sign 1, value 7 and scale 1 give -0.7.
        if(sign == 1) {
          val = val * -1;
        }
        return BigDecimal.valueOf(val, typeScale);
      } else if (dataLength == 5) {
        // 4 Byte Data Value
        sign = tdsInput.readUInt8();
        val = tdsInput.readInt32BigEndian();
        if(sign == 1) {
          val = val * -1;
        }
        return BigDecimal.valueOf(val, typeScale);
      } else if (dataLength == 6) {
        // 2 byte sign, 4 Byte Data Value
        sign     = tdsInput.readUInt16BigEndian();
        // The sign was read as a big-endian 16-bit word, so only the word value 1 negates.
        val = tdsInput.readInt32BigEndian();
        if(sign == 1) {
          val = val * -1;
        }
        return BigDecimal.valueOf(val, typeScale);
      } else if (dataLength == 9) {
        // 8 Byte Data Value
        sign = tdsInput.readUInt8();
        val = tdsInput.readInt64BigEndian();
        if(sign == 1) {
          val = val * -1;
        }
        return BigDecimal.valueOf(val, typeScale);
      } else if (dataLength == 13) {
        // 12 Byte Data Value
        sign = tdsInput.readUInt8();
        byte b[] = tdsInput.readBytes(12);
        // The wire sign 0 or 1 is mapped to BigInteger signum 1 or -1; other sign values pass
        // through unchanged, so 2 and above make BigInteger throw NumberFormatException.
        if(sign == 0) {
          sign = 1;
        } else if(sign == 1) {
          sign = -1;
        }
        bigInteger = new BigInteger(sign, b);
        return new BigDecimal(bigInteger, typeScale);
      } else if (dataLength == 17) {
        // 16 Byte Data Value
        sign = tdsInput.readUInt8();
        byte b[] = tdsInput.readBytes(16);
        if(sign == 0) {
          sign = 1;
        } else if(sign == 1) {
          sign = -1;
        }
        bigInteger = new BigInteger(sign, b);
        return new BigDecimal(bigInteger, typeScale);
      } else {
        // Any other nonzero length is taken as one sign byte followed by dataLength - 1 big-endian
        // magnitude bytes, e.g. length 7 reads six.
        sign = tdsInput.readUInt8();
        byte b[] = tdsInput.readBytes(dataLength - 1);
        if(sign == 0) {
          sign = 1;
        } else if(sign == 1) {
          sign = -1;
        }
        bigInteger = new BigInteger(sign, b);
        return new BigDecimal(bigInteger, typeScale);
      }
    }
  }

  // FLTNTYPE
  public static Object readFltN(TdsInput tdsInput, long tdsVersion) throws Exception {
    // Length 4 yields the 4-byte float reader's result and 8 the 8-byte double reader's, so the
    // boxed type depends on the stored width; other nonzero lengths throw.
    try {
      // Data Length
      int dataLength = tdsInput.readUInt8();

      // FLT Bytes
      if (dataLength == 0) {
        // No Data
        return null;
      } else if (dataLength == 4) {
        // REAL
        if (tdsVersion >= 112L) {
          return tdsInput.readFloat();
        } else {
          return tdsInput.readFloatBigEndian();
        }
      } else if (dataLength == 8) {
        // FLOAT
        if (tdsVersion >= 112L) {
          return tdsInput.readDouble();
        } else {
          return tdsInput.readDoubleBigEndian();
        }
      } else {
        throw new TdsException(1, ErrorMessages.unsupportedType("FLTN() VARLEN: " + dataLength));
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // MoneyN
  public static Object readMoneyN(TdsInput tdsInput, long tdsVersion) throws Exception {
    // Data Length
    int dataLength = tdsInput.readUInt8();
    // The length byte is the only prefix; readMoneyValue handles 0, 4 and 8 and throws for
    // anything else.
    return readMoneyValue(tdsInput, tdsVersion, dataLength);
  }

  /**
   * Returns a BigDecimal with scale 4, since money is stored as a whole count of ten-thousandths,
   * e.g. a 4-byte value of 12345 gives 1.2345.
   */
  private static Object readMoneyValue(TdsInput tdsInput, long tdsVersion, int dataLength) throws Exception {
    try {
      // MONEYTYPE() Bytes
      if (dataLength == 0) {
        // No Data
        return null;
      } else if (dataLength == 4) {
        // MoneyType
        if (tdsVersion >= 112L) {
          return BigDecimal.valueOf(tdsInput.readInt32(), 4);
        } else{
          return BigDecimal.valueOf(tdsInput.readInt32BigEndian(), 4);
        }
      } else if (dataLength == 8) {
        // MoneyNType
        if (tdsVersion >= 112L) {
          byte b[] = tdsInput.readBytes(8);

          // 8 bytes. This is a little strange where the order is
          // byte[3] byte[2] byte[1] byte[0] byte[7] byte[6] byte[5] byte[4]
          // word order is preserved
          byte reorder[] = new byte[8];
          // Each 4-byte half is little-endian and the first half holds the high word, so reversing
          // within each half gives a big-endian two's-complement array: bytes 00 00 00 00 10 27 00
          // 00 become 00 00 00 00 00 00 27 10, which is 10000, or 1.0000.
          reorder[0] = b[3];
          reorder[1] = b[2];
          reorder[2] = b[1];
          reorder[3] = b[0];
          reorder[4] = b[7];
          reorder[5] = b[6];
          reorder[6] = b[5];
          reorder[7] = b[4];
          return new BigDecimal(new BigInteger(reorder), 4);
        } else {
          byte b[] = tdsInput.readBytes(8);
          // The older layout is read as one big-endian 64-bit two's-complement number with no word
          // swap.
          return new BigDecimal(new BigInteger(b), 4);
        }
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
    // Reached for any nonzero length other than 4 or 8; it sits outside the try, so this
    // TdsException reaches callers unwrapped.
    throw new TdsException(1, ErrorMessages.unsupportedType("MONEY()VARLEN: " + dataLength));
  }

  // DATETIMNTYPE
  public static Object readDateTimeN(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      // Data Length
      int dataLength = tdsInput.readUInt8();
      Calendar calendar;

      // DATETIME Bytes
      if (dataLength == 0) {
        return null;
      } else if (dataLength == 4) {
        // SmallDateTime
        calendar = CalendarUtil.fromSmallDateTime(tdsInput.readBytes(4), tdsVersion);
      } else if (dataLength == 8) {
        // DateTime
        calendar = CalendarUtil.fromDateTime(tdsInput.readBytes(8), tdsVersion);
      } else {
        throw new TdsException(1, ErrorMessages.unsupportedType("DATETIMN(" + dataLength + ")"));
      }

      // Both widths share this conversion, and only the calendar's instant survives, so the
      // calendar's zone does not travel with the Timestamp.
      return new Timestamp(calendar.getTimeInMillis());
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // DATENTYPE
  public static Object readDateN(TdsInput tdsInput) throws Exception {
    // Data Length
    int dataLength = tdsInput.readUInt8();
    return readDateValue(tdsInput, dataLength);
  }

  /**
   * Only lengths 0 and 3 are valid; sql_variant decoding passes in a length derived from its
   * header instead of reading a prefix.
   */
  public static Object readDateValue(TdsInput tdsInput, int dataLength) throws Exception {
    try {
      Date d;
      if (dataLength == 0) {
        return null;
      } else if (dataLength == 3) {
        // DateType
        byte b[] = tdsInput.readBytes(3);
        Calendar calendar;

        // The three bytes are interpreted in the JVM default time zone, so the same stored date
        // can map to different millisecond values on machines with different zone settings.
        calendar = CalendarUtil.fromDate(TimeZone.getDefault(), b);
        d =  new Date(calendar.getTimeInMillis());
      } else {
        throw new TdsException(1, ErrorMessages.unsupportedType("DATENTYPE() VARLEN: " + dataLength));
      }

      return d;
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // TIMENTYPE
  public static Object readTimeN(TdsInput tdsInput, short typeScale) throws Exception {
      // Data Length
      int dataLength = tdsInput.readUInt8();
      return readTimeValue(tdsInput, dataLength, typeScale);
  }

  public static Object readTimeValue(TdsInput tdsInput, int dataLength, short typeScale) throws Exception {
    try {
      if (dataLength == 0) {
        return null;
      } else {
        byte b[];
        // Lengths 3 to 5 are accepted and differ only in how many bytes are read;
        // CalendarUtil.fromTime receives the bytes together with typeScale.
        if (dataLength == 3) {
          // TimeType
          b = tdsInput.readBytes(3);
        } else if (dataLength == 4) {
          // TimeType
          b = tdsInput.readBytes(4);
        } else if (dataLength == 5) {
          // TimeType
          b = tdsInput.readBytes(5);
        } else {
          throw new TdsException(1,  ErrorMessages.unsupportedType("TIMENTYPE(" + typeScale + ") VARLEN: " + dataLength));
        }

        Calendar calendar = CalendarUtil.fromTime(b, typeScale);

        // Time is built from milliseconds, so any finer precision the scale allows is not carried
        // into the result.
        return new Time(calendar.getTimeInMillis());
      }
    } catch (Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // DATETIME2NTYPE
  public static Object readDateTime2N(TdsInput tdsInput, short typeScale) throws Exception {
      // Data Length
      int dataLength = tdsInput.readUInt8();
      return readDateTime2Value(tdsInput, dataLength, typeScale);
  }

  public static Object readDateTime2Value(TdsInput tdsInput, int dataLength, short typeScale) throws Exception {
    byte  b[];

    try {
      if (dataLength == 0) {
        return null;
      } else {
        // Lengths 6 to 8 are accepted; CalendarUtil.fromDateTime2 gets the bytes, typeScale and
        // the JVM default zone, so the resulting instant depends on that zone setting.
        if (dataLength == 6) {
          // DateTime2Type
          b = tdsInput.readBytes(6);
        } else if (dataLength == 7) {
          // DateTime2Type
          b = tdsInput.readBytes(7);
        } else if (dataLength == 8) {
          // DateTime2Type
          b = tdsInput.readBytes(8);
        } else {
          throw new TdsException(1, ErrorMessages.unsupportedType("TIMENTYPE(" + typeScale + ") VARLEN: " + dataLength));
        }

        Calendar calendar = CalendarUtil.fromDateTime2(b, typeScale, TimeZone.getDefault());

        // Timestamp is built from milliseconds only, so sub-millisecond digits are dropped here.
        return new Timestamp(calendar.getTimeInMillis());
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // DATETIMEOFFSETNTYPE
  public static Object readDateTimeOffsetN(TdsInput tdsInput, short typeScale) throws Exception {
      // Data Length
      int dataLength = tdsInput.readUInt8();
      return readDateTimeOffsetValue(tdsInput, dataLength, typeScale);
  }

  public static Object readDateTimeOffsetValue(TdsInput tdsInput, int dataLength, short typeScale) throws Exception {
    byte  b[];
    Calendar calendarUTC;
    Calendar calendarLocal;
    try {
      // Take two away because the last 2 bytes contain the offset
      dataLength = dataLength - 2;
      // Example: a length of 10 leaves 8 date/time bytes plus the 2 offset bytes; a length of 0
      // becomes -2, the null case, and original lengths 1 to 7 or above 10 reach the error branch.
      if (dataLength == -2) {
        return null;
      } else {
        if (dataLength == 6) {
          // DateTimeOffsetType
          b = tdsInput.readBytes(6);
        } else if (dataLength == 7) {
          // DateTimeOffsetType
          b = tdsInput.readBytes(7);
        } else if (dataLength == 8) {
          // DateTimeOffsetType
          b = tdsInput.readBytes(8);
        } else {
          throw new TdsException(1, ErrorMessages.unsupportedType("DATETIMEOFFSETN(" + typeScale + ") VARLEN: " + dataLength));
        }

        // The offset is read after the date/time bytes, so the order of these two reads must match
        // the wire layout.
        int offsetMinutes  = tdsInput.readUInt16();

        // Calendar in UTC, clear
        calendarUTC = CalendarUtil.fromDateTime2(b, typeScale, CalendarUtil.UTC);

        // scale to calendar offset and clear and set using the offsetMinutes
        SimpleTimeZone utc = new SimpleTimeZone(offsetMinutes* 60 * 1000, "");
        // The zone's raw offset is offsetMinutes converted to milliseconds, e.g. 330 minutes gives
        // 19800000; clear then setTimeInMillis makes calendarLocal hold the same instant as
        // calendarUTC.
        calendarLocal = new GregorianCalendar(utc, Locale.US);
        calendarLocal.clear();
        calendarLocal.setTimeInMillis(calendarUTC.getTimeInMillis());

        return new Timestamp(calendarLocal.getTimeInMillis());
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // CHARTYPE
  public static Object readChar(TdsInput tdsInput, long tdsVersion) throws Exception {
    // At 112 and above this form is refused outright; below it, one length byte precedes ASCII
    // text, so at most 255 bytes are read.
    try {
      if (tdsVersion >= 112L) {
        throw new TdsException(1, ErrorMessages.unsupportedType("CHAR"));
      } else {
        // Data Length
        int dataLength = tdsInput.readUInt8();

        return tdsInput.readString(dataLength, Charsets.ASCII);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // VARCHARTYPE
  public static Object readVarChar(TdsInput tdsInput, long tdsVersion) throws Exception {
    // Same layout as readChar: version 112 and above throws, and older versions read a one-byte
    // length followed by ASCII bytes.
    try {
      if (tdsVersion >= 112L) {
        throw new TdsException(1, ErrorMessages.unsupportedType("VARCHAR"));
      } else {
        // Data Length
        int dataLength = tdsInput.readUInt8();
        return tdsInput.readString(dataLength, Charsets.ASCII);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // BINARYTYPE
  public static Object readBinary(TdsInput tdsInput, long tdsVersion) throws Exception {
    // Below 112, one length byte is followed by raw bytes, and this layout has no null marker.
    try {
      if (tdsVersion >= 112L) {
        throw new TdsException(1, ErrorMessages.unsupportedType("BINARY"));
      } else {
        // Data Length
        int dataLength = tdsInput.readUInt8();
        return tdsInput.readBytes(dataLength);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // VARBINARYTYPE
  public static Object readVarBinary(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        throw new TdsException(1, ErrorMessages.unsupportedType("VARBINARY"));
      } else {
        // Data Length
        int dataLength = tdsInput.readUInt8();
        return tdsInput.readBytes(dataLength);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // BIGVARBINTYPE
  public static Object readBigVarBinary(TdsInput tdsInput, long tdsVersion, int dataLength) throws Exception {
    boolean isPlp;

    try {
      // The dataLength passed in is not the value's length; only a version at or above 33556850
      // combined with dataLength 65535 selects the chunked PLP layout.
      if (tdsVersion >= 33556850L && dataLength == 65535) {
        isPlp = true;
      } else{
        isPlp = false;
      }

      if (isPlp) {
        // A PLP length of all 0xFF bytes marks a NULL value
        byte b[] = tdsInput.readBytes(8);
        if (b[0] == (byte)0xFF && b[1] == (byte)0xFF && b[2] == (byte)0xFF &&
            b[3] == (byte)0xFF && b[4] == (byte)0xFF && b[5] == (byte)0xFF &&
            b[6] == (byte)0xFF && b[7] == (byte)0xFF) {
          return null;
        } else {
          ByteArrayBuilder data = new ByteArrayBuilder();
          // Otherwise the eight leading bytes serve only the null test, and chunks are appended
          // until readPlpChunkLength returns 0, e.g. chunks of 4000 and 96 followed by 0 give a
          // 4096-byte array.
          for (long dataLen = readPlpChunkLength(tdsInput); dataLen != 0L; dataLen = readPlpChunkLength(tdsInput)) {
            data.append(tdsInput.readBytes((int)dataLen));
          }
          return data.toByteArray();
        }
      } else {
        // In the non-PLP layout 0xFFFF is the null marker, so at most 65534 bytes can be returned.
        int ushortLength = tdsInput.readUInt16();
        if (ushortLength == 0xFFFF) {
          return null;
        } else {
          byte data[] = tdsInput.readBytes(ushortLength);
          return data;
        }
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // BIGVARCHR
  public static Object readBigVarChar(TdsInput tdsInput, Collation collation) throws Exception {
    try {
      // Decoding follows the collation's charset; there is no version switch, and 0xFFFF means
      // null.
      int ushortLength = tdsInput.readUInt16();
      if (ushortLength == 0xFFFF) {
        return null;
      } else {
        return tdsInput.readString(ushortLength, collation.getCharset());
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // BIGVARBINTYPE
  public static Object readBigVarBinaryN(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        int ushortLength = tdsInput.readUInt16();
        if (ushortLength == 0xFFFF) {
          return null;
        } else {
          return tdsInput.readBytes(ushortLength);
        }
      } else {
        // The older layout uses a big-endian 32-bit length with no null marker, so every value
        // yields an array.
        int int32Length = tdsInput.readInt32BigEndian();
        return tdsInput.readBytes(int32Length);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  public static Object readVarCharWithCollation(TdsInput tdsInput, long tdsVersion, Collation collation) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        int ushortLength = tdsInput.readUInt16();
        if (ushortLength == 0xFFFF) {
          return null;
        } else {
          return tdsInput.readString(ushortLength, collation.getCharset());
        }
      } else {
        // Below version 112 the collation is ignored, and the text is decoded as ASCII after a
        // big-endian 32-bit length.
        int int32Length = tdsInput.readInt32BigEndian();
        return tdsInput.readString(int32Length, Charsets.ASCII);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // NVARCHARTYPE
  public static Object readNVarChar(TdsInput tdsInput) throws Exception {
    try {
      // The length is a byte count passed straight to readString, unlike readUSVarcharString,
      // which doubles a character count; e.g. 10 bytes decode to 5 UTF-16 code units.
      int ushortLength = tdsInput.readUInt16();
      if (ushortLength == 0xFFFF) {
        return null;
      } else {
        return tdsInput.readString(ushortLength, Charsets.UTF16LE);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // NCHARTYPE
  public static Object readNChar(TdsInput tdsInput) throws Exception {
    try {
      // Layout and decoding match readNVarChar exactly.
      int ushortLength = tdsInput.readUInt16();
      if (ushortLength == 0xFFFF) {
        return null;
      } else {
        return tdsInput.readString(ushortLength, Charsets.UTF16LE);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // XMLTYPE
  public static Object readXml(TdsInput tdsInput) throws Exception {
    try {
      // Always throws without consuming any input.
      throw new TdsException(1, ErrorMessages.unsupportedType("XMLTYPE"));
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // UDTTYPE
  public static Object readUdt(TdsInput tdsInput) throws Exception {
    try {
      // Always throws without consuming any input.
      throw new TdsException(1, ErrorMessages.unsupportedType("UDTTYPE"));
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // TEXTTYPE
  public static Object readText(TdsInput tdsInput, long tdsVersion, Collation collation) throws Exception {
    try {
      // At 112 and above a little-endian length of -1 means null, and the bytes are decoded
      // through the collation itself rather than through a charset lookup.
      if (tdsVersion >= 112L) {
        int int32Length = tdsInput.readInt32();
        if (int32Length == -1) {
          // No Text Pointer and Data
          return null;
        } else {
          byte b[] = tdsInput.readBytes(int32Length);
          String data = collation.decode(b, 0, b.length);
          return data;
        }
      } else {
        // Data Length
        int dataLength = tdsInput.readInt32BigEndian();
        // Older versions read a big-endian 32-bit length and ASCII text, with no null marker.
        return tdsInput.readString(dataLength, Charsets.ASCII);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // IMAGETYPE
  public static Object readImage(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        int int32Length = tdsInput.readInt32();
        if (int32Length == -1) {
          // No Text Pointer and Data
          return null;
        } else {
          return tdsInput.readBytes(int32Length);
        }
      } else {
        // Data Length
        int dataLength = tdsInput.readInt32BigEndian();
        byte data[] = tdsInput.readBytes(dataLength);
        return data;
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // NTEXTTYPE
  public static Object readNText(TdsInput tdsInput) throws Exception {
    try {
      // Reads the little-endian length regardless of version, unlike readText and readImage; -1
      // means null, and the length counts bytes of UTF-16LE.
      int int32Length = tdsInput.readInt32();
      if (int32Length == -1) {
        // No Text Pointer and Data
        return null;
      } else {
        return tdsInput.readString(int32Length, Charsets.UTF16LE);
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  // SSVARIANTTYPE
  public static Object readSqlVariant(TdsInput tdsInput, long tdsVersion) throws Exception {
    try {
      if (tdsVersion >= 112L) {
        // A totalLen of 0 means null, and nothing further is read; otherwise the base type byte
        // and then the property count byte follow.
        int totalLen  = tdsInput.readInt32();
        if (totalLen == 0) {
          return null;
        }
        int variantBaseType  = tdsInput.readUInt8();
        int propBytes = tdsInput.readUInt8();

        // Value length: total length minus the base type byte, the property
        // count byte and the property bytes
        if (propBytes == 0) {
          // With no properties, fixed-width types ignore totalLen and read their own width; only
          // the GUID and date cases pass a derived length.
          switch (variantBaseType) {
          // Example: a totalLen of 18 leaves 16 bytes after the two header bytes, which readGuid
          // accepts; any other remainder makes it throw.
          case 36:
            //GuidNType0
            return readGuid(tdsInput, totalLen - 2);

          // A totalLen of 5 leaves the 3 date bytes that readDateValue requires.
          case 40:
            //DateNType0
            return readDateValue(tdsInput, totalLen - 1 - 1 - propBytes);

          case 48:
            // TinyIntType0
            return readByte(tdsInput, tdsVersion);

          case 50:
            //BitType0
            return readBit(tdsInput, tdsVersion);

          case 52:
            //SmallIntType0
            return readSmallInt(tdsInput, tdsVersion);

          case 56:
            //IntType0
            return readInt(tdsInput, tdsVersion);

          case 58:
            //SmallDateTimeType0
            return readSmallDateTime(tdsInput, tdsVersion);

          case 59:
            //RealType0
            return readReal(tdsInput, tdsVersion);

          case 60:
            // money
            return readMoney(tdsInput, tdsVersion);

          case 61:
            // datetime
            return readDateTime(tdsInput, tdsVersion);

          case 62:
            //DoubleType0
            return readDouble(tdsInput, tdsVersion);

          case 122:
            // money4
            return readSmallMoney(tdsInput, tdsVersion);

          case 127:
            //BigIntType0
            return readBigInt(tdsInput, tdsVersion);

          default:
            break;
          }
        } else if (propBytes == 1) {
          // The single property byte is the scale, passed on as typeScale to the time readers.
          int variantScale = tdsInput.readUInt8();

          switch (variantBaseType) {
          case 41:
            //TimeNType
            return readTimeValue(tdsInput, totalLen - 1 - 1 - propBytes, (short)variantScale);

          // Example: a datetime2 with 8 value bytes has a totalLen of 11, made up of 1 + 1 + 1 +
          // 8.
          case 42:
            //DateTime2NType
            return readDateTime2Value(tdsInput, totalLen - 1 - 1 - propBytes, (short)variantScale);

          // The length passed here still includes the two offset bytes, which
          // readDateTimeOffsetValue subtracts itself; e.g. a totalLen of 13 passes 10.
          case 43:
            //DateTimeOffsetNType
            return readDateTimeOffsetValue(tdsInput, totalLen - 1 - 1 - propBytes, (short)variantScale);

          default:
            break;
          }
        } else if (propBytes  == 2) {
          switch (variantBaseType) {
          case 106:
          case 108:
            // The two properties, precision and then scale, are read before the value; e.g. a
            // totalLen of 9 passes 5, one sign byte plus four magnitude bytes.
            int precision = tdsInput.readUInt8();
            int scale = tdsInput.readUInt8();

            //DecimalNType2
            return readDecimalValue(tdsInput, tdsVersion, (totalLen - 1 - 1 - propBytes), (short)precision, (short)scale);

          case 165:
          case 173:
            //BigVarBinaryType2
            // max length, not used
            tdsInput.readUInt16();
            // The two property bytes were the skipped max length, so the value is the remainder,
            // e.g. a totalLen of 14 gives 10 bytes.
            int variantLength     = (totalLen - 1 - 1 - propBytes);
            return tdsInput.readBytes(variantLength);

          default:
            break;
          }
        } else if (propBytes == 7) {
          // Seven property bytes hold the collation followed by a two-byte max length, read in
          // that order before the value.
          Collation collation = TdsCodec.readCollation(tdsInput, tdsVersion);
          // max length, not used
          tdsInput.readUInt16();
          int variantLength = (totalLen - 1 - 1 - propBytes);

          switch (variantBaseType) {
          case 167:
          case 175:
            //BigVarCharType7
            return tdsInput.readString(variantLength, collation.getCharset());

          // Unicode variants ignore the collation and decode UTF-16LE, with variantLength as a
          // byte count.
          case 231:
          case 239:
            //NCharType,NVarCharType
            return tdsInput.readString(variantLength, Charsets.UTF16LE);

          default:
            break;
          }
        }
        // Reached when the base type matches no case, or when propBytes is not 0, 1, 2 or 7; bytes
        // already read are not put back.
        throw new TdsException(1, ErrorMessages.unsupportedVariant(variantBaseType, propBytes));
      } else {
        // Before version 112, sql_variant is refused without reading the length.
        throw new TdsException(1, ErrorMessages.unsupportedType("SSVARIANTTYPE"));
      }
    } catch(Exception e) {
      throw new Exception(StringUtil.toMessage(e));
    }
  }

  public static int readUInt16(TdsInput tdsInput) throws IOException {
    return tdsInput.readUInt16();
  }

  public static int readInt32(TdsInput tdsInput) throws IOException {
    return tdsInput.readInt32();
  }

  public static long readInt64(TdsInput tdsInput) throws IOException {
    return tdsInput.readInt64();
  }

  /**
   * Identical to readInt64 and readLongLong; all three return the little-endian 64-bit read.
   */
  public static long readInt64Signed(TdsInput tdsInput) throws IOException {
    return tdsInput.readInt64();
  }

  /**
   * Reads the 32-bit chunk length; a result of 0 is the terminator both PLP readers stop on.
   */
  public static long readPlpChunkLength(TdsInput tdsInput) throws IOException {
    return (long) ((int) 0xFFFFFFFF & tdsInput.readInt32());
  }

  public static long readLongLong(TdsInput tdsInput) throws IOException {
    return tdsInput.readInt64();
  }

  public static long readUInt32(TdsInput tdsInput) throws IOException {
    return tdsInput.readInt32();
  }

  public static int readUInt8(TdsInput tdsInput) throws IOException {
    return tdsInput.readUInt8();
  }

  public static String readBVarcharString(TdsInput tdsInput) throws Exception {
    // The prefix counts UTF-16 characters, so it is doubled into a byte count, e.g. a prefix of 5
    // reads 10 bytes.
    return tdsInput.readString(readUInt8(tdsInput)*2, Charsets.UTF16LE);
  }

  public static String readUSVarcharString(TdsInput tdsInput) throws Exception {
    // Same doubling with a two-byte prefix, e.g. a prefix of 300 reads 600 bytes.
    return tdsInput.readString(readUInt16(tdsInput)*2, Charsets.UTF16LE);
  }

  public static byte[] readBVarbyte(TdsInput tdsInput) throws Exception {
    // Byte arrays use the prefix directly as a byte count, up to 255 here and up to 65535 in
    // readUSVarbyte.
    return tdsInput.readBytes(readUInt8(tdsInput));
  }

  public static byte[] readUSVarbyte(TdsInput tdsInput) throws Exception {
    return tdsInput.readBytes(readUInt16(tdsInput));
  }

  public static byte[] readPlpBytes(TdsInput tdsInput) throws Exception {
    byte[] ret = null;
    ByteArrayBuilder chunkBuilder = null;

    // The 64-bit total comes first, then chunks that each hold a 32-bit length and data, ending
    // with a zero-length chunk.
    long plpTotalLength = readLongLong(tdsInput);
    // -1: PLP NULL, -2: unknown total length
    if (plpTotalLength == -1L) {
      return null;
    } else if (plpTotalLength == -2L) {
      chunkBuilder = new ByteArrayBuilder();
    } else {
      // A known total preallocates the array, and chunks are copied in at a running offset, e.g. a
      // total of 10 with chunks of 6 and 4 places them at 0 and 6; chunks summing past the total
      // make System.arraycopy throw IndexOutOfBoundsException, and falling short leaves trailing
      // zeros.
      ret = new byte[(int)plpTotalLength];
    }

    int offset = 0;
    while(true) {
      long chunkLen = readPlpChunkLength(tdsInput);
      // A zero-length chunk terminates the value
      if (chunkLen == 0L) {
        // Only the unknown-length path needs assembling; the preallocated array is already filled.
        if (chunkBuilder != null) {
          ret = chunkBuilder.toByteArray();
        }

        return ret;
      } else {
        byte[] chunk;
        // Read the chunk
        chunk = tdsInput.readBytes((int)chunkLen);
        if (chunkBuilder != null) {
          chunkBuilder.append(chunk);
        } else {
          System.arraycopy(chunk, 0, ret, offset, chunk.length);
        }
        // offset advances on both paths but is used only for the preallocated copy.
        offset += chunk.length;
      }
    }
  }

  // The names the codec calls these readers by

  public static int readUnsignedByte(TdsInput tdsInput) throws IOException {
    return readUInt8(tdsInput);
  }

  // DWORD: unsigned 32-bit, little-endian
  public static long readDword(TdsInput tdsInput) throws IOException {
    // Masking widens the value without sign extension, so a read of -1 returns 4294967295.
    return tdsInput.readInt32() & 0xFFFFFFFFL;
  }

  public static String readBVarChar(TdsInput tdsInput) throws Exception {
    return readBVarcharString(tdsInput);
  }

  public static String readUsVarChar(TdsInput tdsInput) throws Exception {
    return readUSVarcharString(tdsInput);
  }

  public static byte[] readBVarByte(TdsInput tdsInput) throws Exception {
    return readBVarbyte(tdsInput);
  }

  public static byte[] readUsVarByte(TdsInput tdsInput) throws Exception {
    return readUSVarbyte(tdsInput);
  }

  public static byte[] readPlp(TdsInput tdsInput) throws Exception {
    return readPlpBytes(tdsInput);
  }

  public static Object readTinyInt(TdsInput tdsInput, long tdsVersion) throws Exception {
    // Same as readByte: the unsigned byte is boxed as a Short.
    return readByte(tdsInput, tdsVersion);
  }

  public static Object readFloat(TdsInput tdsInput, long tdsVersion) throws Exception {
    // Maps to the 8-byte readDouble, not the 4-byte readReal.
    return readDouble(tdsInput, tdsVersion);
  }

  public static Object readFloatN(TdsInput tdsInput, long tdsVersion) throws Exception {
    return readFltN(tdsInput, tdsVersion);
  }

  public static Object readGuid(TdsInput tdsInput) throws Exception {
    // Unlike readGuid(TdsInput, int), this overload reads its own one-byte length first.
    return readUniqueIdentifierN(tdsInput);
  }

  public static Object readDate(TdsInput tdsInput) throws Exception {
    return readDateN(tdsInput);
  }

  public static Object readTime(TdsInput tdsInput, short scale) throws Exception {
    return readTimeN(tdsInput, scale);
  }

  public static Object readDateTime2(TdsInput tdsInput, short scale) throws Exception {
    return readDateTime2N(tdsInput, scale);
  }

  public static Object readDateTimeOffset(TdsInput tdsInput, short scale) throws Exception {
    return readDateTimeOffsetN(tdsInput, scale);
  }

  public static Object readVariant(TdsInput tdsInput, long tdsVersion) throws Exception {
    return readSqlVariant(tdsInput, tdsVersion);
  }

  public static Object readBigBinary(TdsInput tdsInput, long tdsVersion) throws Exception {
    // Delegates to readBigVarBinaryN, so at 112 and above a two-byte length comes first, with
    // 0xFFFF as null.
    return readBigVarBinaryN(tdsInput, tdsVersion);
  }

  public static Object readBigChar(TdsInput tdsInput, long tdsVersion, Collation collation) throws Exception {
    // Uses readVarCharWithCollation, so the collation matters only at version 112 and above.
    return readVarCharWithCollation(tdsInput, tdsVersion, collation);
  }
}
