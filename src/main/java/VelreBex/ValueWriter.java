package VelreBex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;

/**
 * Writes TDS values: the length-prefixed primitives and each type's value as RPC parameters and
 * bulk rows carry it (TYPE_VARBYTE: fixed, BYTELEN, USHORTLEN, LONGLEN or PLP).
 */
public class ValueWriter
{
  public static void writeByte(ByteSink sink, byte value)
  {
    sink.writeByte(value);
  }

  public static void writeBytes(ByteSink sink, byte[] data)
  {
    sink.writeBytes(data);
  }

  public static void writeUInt16(ByteSink sink, int value)
  {
    sink.writeUInt16(value);
  }

  public static void writeInt32(ByteSink sink, int value)
  {
    sink.writeInt32(value);
  }

  public static void writeUInt32(ByteSink sink, long value)
  {
    sink.writeInt32((int) value);
  }

  /**
   * B_VARCHAR: the length in characters as one byte, then UTF-16LE.
   */
  public static void writeBVarChar(ByteSink sink, String text)
  {
    String value = text == null ? "" : text;
    sink.writeByte(value.length());
    sink.writeBytes(ByteConverter.toBytes(value, Charsets.UTF16LE));
  }

  /**
   * US_VARCHAR: the length in characters as two bytes, then UTF-16LE.
   */
  public static void writeUsVarChar(ByteSink sink, String text)
  {
    String value = text == null ? "" : text;
    sink.writeUInt16(value.length());
    sink.writeBytes(ByteConverter.toBytes(value, Charsets.UTF16LE));
  }

  // NULLTYPE has no value bytes
  public static void writeNull(ByteSink sink, Object value)
  {
  }

  public static void writeTinyInt(ByteSink sink, Object value)
  {
    sink.writeByte(ValueConverter.toInt(value));
  }

  public static void writeBit(ByteSink sink, Object value)
  {
    sink.writeByte(ValueConverter.toBoolean(value) ? 1 : 0);
  }

  public static void writeSmallInt(ByteSink sink, Object value)
  {
    sink.writeUInt16(ValueConverter.toInt(value));
  }

  public static void writeInt(ByteSink sink, Object value)
  {
    sink.writeInt32(ValueConverter.toInt(value));
  }

  public static void writeBigInt(ByteSink sink, Object value)
  {
    sink.writeInt64(ValueConverter.toLong(value));
  }

  public static void writeReal(ByteSink sink, Object value)
  {
    sink.writeBytes(ByteConverter.floatToBytes((float) ValueConverter.toDouble(value)));
  }

  public static void writeFloat(ByteSink sink, Object value)
  {
    sink.writeBytes(ByteConverter.doubleToBytes(ValueConverter.toDouble(value)));
  }

  /**
   * MONEY: the value in ten-thousandths as a 64-bit integer, high half first.
   */
  public static void writeMoney(ByteSink sink, Object value)
  {
    long units = moneyUnits(value);
    sink.writeInt32((int) (units >>> 32));
    sink.writeInt32((int) units);
  }

  public static void writeSmallMoney(ByteSink sink, Object value)
  {
    sink.writeInt32((int) moneyUnits(value));
  }

  public static void writeDateTime(ByteSink sink, Object value)
  {
    sink.writeBytes(ValueConverter.encodeDateTime(ValueConverter.toDate(value)));
  }

  public static void writeSmallDateTime(ByteSink sink, Object value)
  {
    sink.writeBytes(ValueConverter.encodeSmallDateTime(ValueConverter.toDate(value)));
  }

  // BYTELEN types: a length byte, 0 for NULL, then the value

  public static void writeIntN(ByteSink sink, int length, short precision, short scale, Object value)
  {
    if (isNull(sink, value, length)) return;
    if (length == 1) writeTinyInt(sink, value);
    else if (length == 2) writeSmallInt(sink, value);
    else if (length == 4) writeInt(sink, value);
    else if (length == 8) writeBigInt(sink, value);
    else throw new TdsException(16, ErrorMessages.unsupported("int(" + length + ")"));
  }

  public static void writeBitN(ByteSink sink, int length, Object value)
  {
    if (!isNull(sink, value, 1)) writeBit(sink, value);
  }

  public static void writeFloatN(ByteSink sink, int length, short precision, short scale, Object value)
  {
    if (isNull(sink, value, length)) return;
    if (length == 4) writeReal(sink, value);
    else writeFloat(sink, value);
  }

  public static void writeMoneyN(ByteSink sink, int length, short precision, short scale, Object value)
  {
    if (isNull(sink, value, length)) return;
    if (length == 4) writeSmallMoney(sink, value);
    else writeMoney(sink, value);
  }

  public static void writeDateTimeN(ByteSink sink, int length, short precision, short scale, Object value)
  {
    if (isNull(sink, value, length)) return;
    if (length == 4) writeSmallDateTime(sink, value);
    else writeDateTime(sink, value);
  }

  public static void writeGuid(ByteSink sink, Object value)
  {
    if (!isNull(sink, value, 16)) sink.writeBytes(ValueConverter.toGuidBytes(value));
  }

  /**
   * DECIMALN/NUMERICN: length, sign (1 = positive), then the magnitude little-endian.
   */
  public static void writeDecimalN(ByteSink sink, int length, short precision, short scale, Object value) throws Exception
  {
    if (value == null)
    {
      sink.writeByte(0);
      return;
    }
    byte[] data = TdsCodec.encodeParamValue(TDS_7_4, 106, null, length, precision, scale, value);
    sink.writeByte(data.length);
    sink.writeBytes(data);
  }

  public static void writeDate(ByteSink sink, Object value)
  {
    if (!isNull(sink, value, 3)) sink.writeBytes(ValueConverter.encodeDate(ValueConverter.toDate(value)));
  }

  public static void writeTime(ByteSink sink, int length, short scale, Object value)
  {
    int size = TdsCodec.timeScaleLengths[scale];
    if (!isNull(sink, value, size)) sink.writeBytes(Arrays.copyOf(ValueConverter.encodeTime(ValueConverter.toDate(value), scale), size));
  }

  /**
   * DATETIME2(scale): the time as TIME(scale), then the date as DATE.
   */
  public static void writeDateTime2(ByteSink sink, int length, short scale, Object value)
  {
    int size = TdsCodec.timeScaleLengths[scale];
    if (isNull(sink, value, size + 3)) return;
    Date date = ValueConverter.toDate(value);
    sink.writeBytes(Arrays.copyOf(ValueConverter.encodeTime(date, scale), size));
    sink.writeBytes(ValueConverter.encodeDate(date));
  }

  // USHORTLEN types: a two-byte length, 0xFFFF for NULL; PLP for (max) from TDS 7.2

  public static void writeBigVarBinary(ByteSink sink, long version, int length, short precision, short scale, Object value)
  {
    writeVarLength(sink, version, length, value == null ? null : ValueConverter.toBinary(value));
  }

  public static void writeBigVarChar(ByteSink sink, long version, Collation collation, int length, short precision, short scale, Object value)
  {
    writeVarLength(sink, version, length, value == null ? null : encode(collation, value));
  }

  public static void writeNVarChar(ByteSink sink, long version, int length, short precision, short scale, Object value)
  {
    writeVarLength(sink, version, length, value == null ? null : ByteConverter.toBytes(ValueConverter.toText(value), Charsets.UTF16LE));
  }

  public static void writeBigBinary(ByteSink sink, int length, short precision, short scale, Object value)
  {
    writeVarLength(sink, 0L, length, value == null ? null : ValueConverter.toBinary(value));
  }

  public static void writeBigChar(ByteSink sink, Collation collation, int length, short precision, short scale, Object value)
  {
    writeVarLength(sink, 0L, length, value == null ? null : encode(collation, value));
  }

  public static void writeNChar(ByteSink sink, int length, short precision, short scale, Object value)
  {
    writeNVarChar(sink, 0L, length, precision, scale, value);
  }

  // LONGLEN types: a four-byte length, -1 for NULL

  public static void writeText(ByteSink sink, Collation collation, int length, short precision, short scale, Object value)
  {
    writeLongLength(sink, value == null ? null : encode(collation, value));
  }

  public static void writeNText(ByteSink sink, int length, short precision, short scale, Object value)
  {
    writeLongLength(sink, value == null ? null : ByteConverter.toBytes(ValueConverter.toText(value), Charsets.UTF16LE));
  }

  public static void writeImage(ByteSink sink, int length, short precision, short scale, Object value)
  {
    writeLongLength(sink, value == null ? null : ValueConverter.toBinary(value));
  }

  /**
   * SQL_VARIANT: only NULL (length 0) is written, as in {@link TdsCodec#encodeParamValue}.
   */
  public static void writeVariant(ByteSink sink, int length, short precision, short scale, Object value)
  {
    if (value != null) throw new TdsException(20, ErrorMessages.unsupported("SSVARIANTTYPE"));
    sink.writeInt32(0);
  }

  // the types that writeTypeInfo refuses have no value form either

  public static void writeVarBinary(ByteSink sink, int length, short precision, short scale, Object value)
  {
    throw new TdsException(20, ErrorMessages.unsupported("VARBINARYTYPE"));
  }

  public static void writeVarChar(ByteSink sink, int length, short precision, short scale, Object value)
  {
    throw new TdsException(20, ErrorMessages.unsupported("VARCHARTYPE"));
  }

  public static void writeBinary(ByteSink sink, int length, short precision, short scale, Object value)
  {
    throw new TdsException(20, ErrorMessages.unsupported("BINARYTYPE"));
  }

  public static void writeChar(ByteSink sink, int length, short precision, short scale, Object value)
  {
    throw new TdsException(20, ErrorMessages.unsupported("CHARTYPE"));
  }

  public static void writeDecimal(ByteSink sink, int length, short precision, short scale, Object value)
  {
    throw new TdsException(20, ErrorMessages.unsupported("DECIMALTYPE and NUMERICTYPE"));
  }

  public static void writeDateTimeOffset(ByteSink sink, int length, short precision, short scale, Object value)
  {
    throw new TdsException(20, ErrorMessages.unsupported("DATETIMEOFFSETNTYPE"));
  }

  public static void writeUdt(ByteSink sink, int length, short precision, short scale, Object value)
  {
    throw new TdsException(20, ErrorMessages.unsupported("UDTTYPE"));
  }

  public static void writeXml(ByteSink sink, int length, short precision, short scale, Object value)
  {
    throw new TdsException(20, ErrorMessages.unsupported("XMLTYPE"));
  }

  private static final long TDS_7_2 = 33556850L;
  private static final long TDS_7_4 = 67108980L;

  // writes the length byte, or 0 for NULL; true when the value is NULL
  private static boolean isNull(ByteSink sink, Object value, int length)
  {
    sink.writeByte(value == null ? 0 : length);
    return value == null;
  }

  private static long moneyUnits(Object value)
  {
    BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(ValueConverter.toText(value).trim());
    return number.setScale(4, RoundingMode.HALF_UP).unscaledValue().longValue();
  }

  private static byte[] encode(Collation collation, Object value)
  {
    String text = ValueConverter.toText(value);
    return collation != null ? collation.encode(text) : ByteSink.encode(text, Charsets.DEFAULT);
  }

  private static void writeVarLength(ByteSink sink, long version, int length, byte[] data)
  {
    if (version >= TDS_7_2 && length == 65535)
    {
      if (data == null)
      {
        sink.writeInt64(-1L);
        return;
      }
      sink.writeInt64(data.length);
      if (data.length > 0)
      {
        sink.writeInt32(data.length);
        sink.writeBytes(data);
      }
      sink.writeInt32(0);
      return;
    }
    if (data == null)
    {
      sink.writeUInt16(0xFFFF);
      return;
    }
    sink.writeUInt16(data.length);
    sink.writeBytes(data);
  }

  private static void writeLongLength(ByteSink sink, byte[] data)
  {
    if (data == null)
    {
      sink.writeInt32(-1);
      return;
    }
    sink.writeInt32(data.length);
    sink.writeBytes(data);
  }
}
