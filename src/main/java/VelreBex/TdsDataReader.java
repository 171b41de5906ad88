/*
 * Decodes column values from a versioned binary wire format. Subclasses supply the primitive reads
 * and message control through the abstract methods, and everything else builds on them. The read
 * methods consume a length prefix and then the value. A numeric version selects the byte order and
 * the prefix widths. Slots flagged as encrypted instead take a ciphertext that goes through the
 * shared decryptor. Date and time values come back as raw bytes plus a ValueSlot position, and the
 * decode methods turn them into java.sql types with lazily built calendars that every call on the
 * instance shares. Short delegating aliases at the end expose the same operations under the names
 * other readers use.
 */
package VelreBex;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

public abstract class TdsDataReader implements TdsInput
{
   /**
    * Month lengths from January to December for a common year. DAYS_IN_LEAP_MONTH below differs
    * only in February, which has 29.
    */
   private static final int[] DAYS_IN_MONTH =
   {
        31,
        28,
        31,
        30,
        31,
        30,
        31,
        31,
        30,
        31,
        30,
        31
   };
   private static final int[] DAYS_IN_LEAP_MONTH =
   {
        31,
        29,
        31,
        30,
        31,
        30,
        31,
        31,
        30,
        31,
        30,
        31
   };
   /**
    * A zone fixed at offset zero. Being a plain SimpleTimeZone with no rules, it has no
    * daylight-saving shifts, so the UTC calendars built on it map fields to instants without gaps
    * or overlaps.
    */
   static final TimeZone UTC = new SimpleTimeZone(0, "UTC");
   /**
    * The negated raw offset of the default zone, captured once when the class loads, so a later
    * change to the default zone is not seen. decodeTime adds it to the tick-derived milliseconds.
    * For example, at a raw offset of +01:00 this holds -3,600,000.
    */
   static final long LOCAL_TO_UTC_OFFSET = -(TimeZone.getDefault().getRawOffset());
   /**
    * Holds one calendar per offset in minutes, filled by getCalendarForOffset and kept for the
    * life of the reader. Hashtable's methods are individually synchronized.
    */
   private Hashtable<Integer,GregorianCalendar> m_offsetCalendarMap = new Hashtable<>();
   /**
    * This and the five calendars below start null and are built on first use by their getters.
    * Every decode on this instance then reuses them, so each decode calls clear() before setting
    * fields, because the calendar still holds the previous call's values.
    */
   private GregorianCalendar m_defaultCalendar;
   private GregorianCalendar m_utcCalendar;
   private GregorianCalendar m_prolepticDefaultCalendar;
   private GregorianCalendar m_prolepticUtcCalendar;
   private GregorianCalendar m_defaultCutoverCalendar;
   private GregorianCalendar m_utcCutoverCalendar;
   /**
    * Reused as the target of eight-byte reads in readMoneyFromStream and readBigVarBinaryValue, so
    * those reads need no fresh array per value.
    */
   private byte[] scratchBuffer = new byte[20];
   /**
    * Every encrypted branch reads a two-byte length and that many cipher bytes, then passes them
    * here together with the caller's key. The plaintext length, not the declared type, then
    * decides how the value is read.
    */
   private DataDecryptor m_decryptor = new DataDecryptor();

   protected TdsDataReader()
   {
      super();
   }

   @Override
   public abstract boolean readBoolean() throws IOException;

   @Override
   public abstract int readByte() throws IOException;

   @Override
   public abstract int readUnsignedShort() throws IOException;

   @Override
   public abstract int readInt() throws IOException;

   @Override
   public abstract long readLong() throws IOException;

   @Override
   public abstract float readFloat() throws IOException;

   @Override
   public abstract double readDouble() throws IOException;

   @Override
   public abstract int readShort() throws IOException;

   @Override
   public abstract int readBigEndianInt() throws IOException;

   @Override
   public abstract long readBigEndianLong() throws IOException;

   @Override
   public abstract float readBigEndianFloat() throws IOException;

   @Override
   public abstract double readBigEndianDouble() throws IOException;

   @Override
   public abstract byte[] readBytes(int length) throws IOException;

   /**
    * Reads length bytes into buffer at offset. readMoneyFromStream and readBigVarBinaryValue use
    * the returned array, while readPlpIntoBuffer ignores it and relies on the bytes being in
    * slot.buffer.
    */
   public abstract byte[] readBytesInto(int length, byte[] buffer, int offset) throws IOException;

   @Override
   public abstract String readString(int length, Charset charset) throws IOException;

   /**
    * Reads length bytes for a value tied to slot. readSqlVariantValue decodes the returned array
    * at slot.start and reads the offset at slot.end - 2, so those fields must describe where the
    * value sits after this call.
    */
   public abstract byte[] readBytesWithColumn(int length, ValueSlot slot) throws IOException;

   public abstract void skipRestOfMessage() throws IOException;

   public abstract int peekByte() throws IOException;

   /**
    * Consumes no bytes and ignores the version, so a null column leaves the stream where it was.
    */
   public Object readNullValue(long version) throws Exception
   {
      return null;
   }

   /**
    * Reads one byte and boxes it as a Short. Any failure here, and in most methods below, is
    * rethrown as a plain Exception carrying StringUtil.describe text, so callers can't catch
    * TdsException or IOException by type.
    */
   public Object readTinyIntValue(long version) throws Exception
   {
      try
      {
         return Short.valueOf((short)this.readByte());
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Only the lowest bit counts. A byte of 0x01 or 0x03 gives true, and 0x02 gives false.
    */
   public Object readBitValue(long version) throws Exception
   {
      try
      {
         return (1 & this.readByte()) > 0;
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Both branches end in a cast to short. An unsigned read of 65535 on the newer path becomes -1,
    * the same result a signed read of those two bytes gives on the older path.
    */
   public Object readSmallIntValue(long version) throws Exception
   {
      try
      {
         return version >= 112L?(short)this.readUnsignedShort():(short)this.readShort();
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * The version test picks byte order. From version 112 on, the plain reader is used, and older
    * versions use the big-endian one. The float, double and long readers below follow the same
    * split.
    */
   public Object readIntValue(long version) throws Exception
   {
      try
      {
         return version >= 112L?this.readInt():this.readBigEndianInt();
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Returns the four raw bytes unconverted. A caller, such as the sql_variant path, passes them
    * to decodeSmallDateTime with slot.start as the offset.
    */
   public Object readSmallDateTimeBytes(ValueSlot slot) throws Exception
   {
      try
      {
         return this.readBytesWithColumn(4, slot);
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readFloatValue(long version) throws Exception
   {
      try
      {
         return version >= 112L?this.readFloat():this.readBigEndianFloat();
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Money with a fixed width of eight bytes, so no length byte is read first.
    */
   public Object readMoney8Value(long version) throws Exception
   {
      return this.readMoneyFromStream(version, 8);
   }

   /**
    * Returns the eight raw bytes. decodeDateTime turns them into a Timestamp later, using
    * slot.start as the offset.
    */
   public Object readDateTimeBytes(ValueSlot slot) throws Exception
   {
      try
      {
         return this.readBytesWithColumn(8, slot);
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readDoubleValue(long version) throws Exception
   {
      try
      {
         return version >= 112L?this.readDouble():this.readBigEndianDouble();
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Money with a fixed width of four bytes: a single int with four implied decimal places.
    */
   public Object readMoney4Value(long version) throws Exception
   {
      return this.readMoneyFromStream(version, 4);
   }

   public Object readLongValue(long version) throws Exception
   {
      try
      {
         return version >= 112L?Long.valueOf(this.readLong()):this.readBigEndianLong();
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * On the encrypted path, the plaintext is returned as is, without the 16-byte check, and the
    * slot is set to span all of it. On the plain path, a one-byte length precedes the value and
    * readGuidBytes validates it.
    */
   public byte[] readGuidNBytes(ValueSlot slot, byte[] key) throws Exception
   {
      if(slot != null && slot.encrypted)
      {
         int encryptedLength = this.readUnsignedShort();
         byte[] cipherText = this.readBytes(encryptedLength);
         byte[] plain = this.m_decryptor.decrypt(key, cipherText);
         slot.start = 0;
         slot.end = plain.length;
         return plain;
      } else
      {
         int length = this.readByte();
         return this.readGuidBytes(slot, length);
      }
   }

   /**
    * A length of 0 means null and 16 is the only accepted size. Any other size raises TdsException
    * code 20, which the catch below rewraps as a plain Exception.
    */
   public byte[] readGuidBytes(ValueSlot slot, int length) throws Exception
   {
      try
      {
         if(length == 0)
         {
            return null;
         } else if(length != 16)
         {
            throw new TdsException(20, ErrorMessages.invalidLength(length, "GUIDTYPE"));
         } else
         {
            return this.readBytesWithColumn(length, slot);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Integer columns share one type with a variable width. The width, taken from the plaintext
    * length or from the one-byte prefix, picks the boxed type: 1 or 2 bytes give Short, 4 give
    * Integer and 8 give Long. Any other width is unsupported.
    */
   public Object readIntegerValue(ValueSlot slot, byte[] key, long version) throws Exception
   {
      try
      {
         long value;
         if(slot != null && slot.encrypted)
         {
            int encryptedLength = this.readUnsignedShort();
            byte[] cipherText = this.readBytes(encryptedLength);
            byte[] plain = this.m_decryptor.decrypt(key, cipherText);
            // A null or empty plaintext stands for a null value. Nothing further is read from the
            // stream in that case.
            if(plain != null && plain.length != 0)
            {
               int length = plain.length;
               if(version >= 112L)
               {
                  value = BinaryReader.getLong(plain, 0, length);
               } else
               {
                  value = BinaryReader.getLongBigEndian(plain, 0, length);
               }

               // The whole plaintext has already been folded into value, so these branches only
               // narrow it. For example, a 4-byte plaintext holding 70000 returns Integer 70000.
               if(length == 1)
                  return Short.valueOf((short)value);
               else if(length == 2)
                  return Short.valueOf((short)value);
               else if(length == 4)
                  return Integer.valueOf((int)value);
               else if(length == 8)
                  return Long.valueOf(value);
               else
                  throw new TdsException(1, ErrorMessages.notSupported("INT(" + length + ")"));
            } else
            {
               return null;
            }
         } else
         {
            // The plain path reads a one-byte width and then exactly that many bytes. A width of 0
            // returns null without reading further.
            int length = this.readByte();
            if(length == 0)
               return null;
            else if(length == 1)
               return Short.valueOf((short)this.readByte());
            else if(length == 2)
            {
               if(version >= 112L)
                  return Short.valueOf((short)this.readUnsignedShort());
               else
                  return Short.valueOf((short)this.readShort());
            } else if(length == 4)
            {
               if(version >= 112L)
               {
                  return Integer.valueOf(this.readInt());
               } else
               {
                  return Integer.valueOf(this.readBigEndianInt());
               }
            } else if(length != 8)
            {
               throw new TdsException(1, ErrorMessages.notSupported("INT(" + length + ")"));
            } else
            {
               if(version >= 112L)
                  value = this.readLong();
               else
                  value = this.readBigEndianLong();

               return Long.valueOf(value);
            }
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Always throws. The TdsException is caught straight away and rewrapped, so callers receive a
    * plain Exception with the described text.
    */
   public Object readUnsupportedDecimal() throws Exception
   {
      try
      {
         throw new TdsException(20, ErrorMessages.notSupported("DECIMALTYPE and NUMERICTYPE"));
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * On the encrypted path, the whole plaintext is read as one integer in the version's byte order
    * and only its lowest bit is kept. On the plain path, only a width of 0 (null) or 1 is
    * accepted, and any other width is unsupported.
    */
   public Object readBitNValue(ValueSlot slot, byte[] key, long version) throws Exception
   {
      try
      {
         if(slot != null && slot.encrypted)
         {
            int encryptedLength = this.readUnsignedShort();
            byte[] cipherText = this.readBytes(encryptedLength);
            byte[] plain = this.m_decryptor.decrypt(key, cipherText);
            slot.start = 0;
            slot.end = plain.length;
            return version >= 112L?(BinaryReader.getLong(plain, 0, plain.length) & 1L) > 0L:(BinaryReader.getLongBigEndian(plain, 0, plain.length) & 1L) > 0L;
         } else
         {
            int length = this.readByte();
            if(length == 0)
               return null;
            else if(length != 1)
               throw new TdsException(1, ErrorMessages.notSupported("BIT(" + length + ")"));
            else
               return (this.readByte() & 1) > 0;
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Chooses the decoding source. Encrypted values are decrypted and handed to decodeDecimal as an
    * array, and plain ones are read with a one-byte length by readDecimalFromStream. Both apply
    * the same layout.
    */
   public Object readDecimalValue(ValueSlot slot, byte[] key, long version, short precision, short scale) throws Exception
   {
      if(slot != null && slot.encrypted)
      {
         int encryptedLength = this.readUnsignedShort();
         byte[] cipherText = this.readBytes(encryptedLength);
         byte[] plain = this.m_decryptor.decrypt(key, cipherText);
         slot.start = 0;
         slot.end = plain.length;
         return this.decodeDecimal(plain, version, plain.length, precision, scale);
      } else
      {
         int length = this.readByte();
         return this.readDecimalFromStream(version, length, precision, scale);
      }
   }

   /**
    * The first byte is the sign, and the rest is the magnitude, with length counting the sign
    * byte. From version 112 on, sign 0 means negative. Before it, sign 1 means negative. The
    * resulting BigDecimal carries the column's scale, and precision is used only in the error
    * text.
    */
   private Object decodeDecimal(byte[] data, long version, int length, short precision, short scale) throws Exception
   {
      if(version >= 112L)
      {
         if(length == 0)
            return null;

         byte sign = data[0];
         long unscaled;
         BigInteger magnitude;
         // Four magnitude bytes follow the sign. For example, an unscaled 12345 with sign 0 and
         // scale 2 gives -123.45.
         if(length == 5)
         {
            unscaled = BinaryReader.getLong(data, 1, 4);
            if(sign == 0)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length == 9)
         {
            // BigInteger reads big-endian, so the eight stored bytes are reversed first. Signum 1
            // keeps the magnitude unsigned even when its top bit is set, and negate applies the
            // sign afterwards.
            magnitude = new BigInteger(1, BinaryReader.reverseBytes(java.util.Arrays.copyOfRange(data, 1, 9), 0));
            return new BigDecimal(sign == 0?magnitude.negate():magnitude, scale);
         } else if(length != 13 && length != 17)
         {
            throw new TdsException(1, ErrorMessages.notSupported("DECIMALN(" + precision + ", " + scale + ")VARLEN: " + length));
         } else
         {
            // For lengths 13 and 17 the magnitude is 12 or 16 bytes. Sign 0 becomes signum -1, and
            // any other sign byte is passed to BigInteger as the signum as it stands.
            byte[] digits = new byte[length - 1];
            System.arraycopy(data, 1, digits, 0, length - 1);
            byte[] converted = BinaryReader.reverseBytes(digits, 0);
            sign = (byte)(sign == 0?-1:sign);
            magnitude = new BigInteger(sign, converted);
            return new BigDecimal(magnitude, scale);
         }
      } else if(length == 0)
      {
         return null;
      } else
      {
         long signValue;
         BigInteger magnitude;
         // Before version 112, magnitudes are already big-endian and a sign of 1 negates. A length
         // of 2 holds a one-byte magnitude, so sign 1 with a magnitude of 5 at scale 1 gives -0.5.
         if(length == 2)
         {
            signValue = data[0];
            long unscaled = BinaryReader.getLongBigEndian(data, 1, 1);
            if(signValue == 1)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length == 5)
         {
            signValue = data[0];
            long unscaled = BinaryReader.getLongBigEndian(data, 1, 4);
            if(signValue == 1)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length == 6)
         {
            // A length of 6 holds a two-byte sign followed by a four-byte magnitude, with the sign
            // read as one big-endian number and compared with 1.
            signValue = (int)BinaryReader.getLongBigEndian(data, 0, 2);
            long unscaled = BinaryReader.getLongBigEndian(data, 2, 4);
            if(signValue == 1)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length == 9)
         {
            signValue = data[0];
            long unscaled = BinaryReader.getLongBigEndian(data, 1, 8);
            if(signValue == 1L)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length != 13 && length != 17)
         {
            // For the remaining lengths, the digits are used as stored. The sign maps 0 to +1 and
            // 1 to -1. For example, sign 1 with digits {0x01, 0x00} at scale 0 gives -256.
            signValue = data[0];
            byte[] digits = new byte[length - 1];
            System.arraycopy(data, 1, digits, 0, length - 1);
            signValue = signValue == 0L?1L:(signValue == 1L?-1L:signValue);
            magnitude = new BigInteger((int)signValue, digits);
            return new BigDecimal(magnitude, scale);
         } else
         {
            signValue = data[0];
            byte[] digits = new byte[length - 1];
            System.arraycopy(data, 1, digits, 0, length - 1);
            signValue = signValue == 0L?1L:(signValue == 1L?-1L:signValue);
            magnitude = new BigInteger((int)signValue, digits);
            return new BigDecimal(magnitude, scale);
         }
      }
   }

   /**
    * Reads from the stream the same layout that decodeDecimal reads from an array. length counts
    * the sign byte, so the magnitude is length - 1 bytes, and a length of 0 returns null without
    * consuming anything.
    */
   public Object readDecimalFromStream(long version, int length, short precision, short scale) throws Exception
   {
      if(version >= 112L)
      {
         if(length == 0)
            return null;

         int sign = this.readByte();
         byte[] digits;
         BigInteger magnitude;
         if(length == 5)
         {
            long raw = this.readInt();
            // The mask makes the four bytes unsigned, so 0xFFFFFFFF gives 4,294,967,295 rather
            // than -1 before the sign is applied.
            long unscaled = raw & 0xffffffffL;
            if(sign == 0)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length == 9)
         {
            // The eight bytes are reversed into big-endian order. Sign 0 becomes signum -1, and
            // any other sign byte is passed as the signum directly.
            digits = this.readBytes(length - 1);
            digits = BinaryReader.reverseBytes(digits, 0);
            sign = sign == 0?-1:sign;
            magnitude = new BigInteger(sign, digits);
            return new BigDecimal(magnitude, scale);
         } else if(length != 13 && length != 17)
         {
            throw new TdsException(1, ErrorMessages.notSupported("DECIMALN(" + precision + ", " + scale + ")VARLEN: " + length));
         } else
         {
            digits = this.readBytes(length - 1);
            digits = BinaryReader.reverseBytes(digits, 0);
            sign = sign == 0?-1:sign;
            magnitude = new BigInteger(sign, digits);
            return new BigDecimal(magnitude, scale);
         }
      } else if(length == 0)
      {
         return null;
      } else
      {
         int sign;
         long unscaled;
         if(length == 2)
         {
            // Before version 112, a length of 2 means a one-byte sign and a one-byte magnitude.
            // Sign 1 negates.
            sign = this.readByte();
            unscaled = this.readByte();
            if(sign == 1)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length == 5)
         {
            sign = this.readByte();
            unscaled = this.readBigEndianInt();
            if(sign == 1)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length == 6)
         {
            // A length of 6 starts with a two-byte sign, which is then compared with 1 like the
            // one-byte signs.
            sign = this.readUnsignedShort();
            unscaled = this.readBigEndianInt();
            if(sign == 1)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length == 9)
         {
            sign = this.readByte();
            unscaled = this.readBigEndianLong();
            if(sign == 1)
            {
               unscaled = -unscaled;
            }

            return BigDecimal.valueOf(unscaled, scale);
         } else if(length != 13 && length != 17)
         {
            // Lengths not listed above are read as sign plus big-endian digits. Sign 0 maps to +1
            // and sign 1 to -1.
            sign = this.readByte();
            byte[] digits = this.readBytes(length - 1);
            sign = sign == 0?1:(sign == 1?-1:sign);
            BigInteger magnitude = new BigInteger(sign, digits);
            return new BigDecimal(magnitude, scale);
         } else
         {
            sign = this.readByte();
            byte[] digits = this.readBytes(length - 1);
            sign = sign == 0?1:(sign == 1?-1:sign);
            BigInteger magnitude = new BigInteger(sign, digits);
            return new BigDecimal(magnitude, scale);
         }
      }
   }

   /**
    * Dispatches like readDecimalValue. Encrypted money is decoded from the plaintext array, and
    * plain money is read after a one-byte length.
    */
   public Object readMoneyValue(ValueSlot slot, byte[] key, long version) throws Exception
   {
      if(slot != null && slot.encrypted)
      {
         int encryptedLength = this.readUnsignedShort();
         byte[] cipherText = this.readBytes(encryptedLength);
         byte[] plain = this.m_decryptor.decrypt(key, cipherText);
         slot.start = 0;
         slot.end = plain.length;
         return this.decodeMoney(plain, version, plain.length);
      } else
      {
         int length = this.readByte();
         return this.readMoneyFromStream(version, length);
      }
   }

   /**
    * Money is an integer with four implied decimal places. A 4-byte value of 12345 gives 1.2345,
    * and a length of 0 gives null. Lengths other than 0, 4 and 8 leave the try block and reach the
    * throw at its end, so that TdsException is not rewrapped.
    */
   private Object decodeMoney(byte[] data, long version, int length) throws Exception
   {
      try
      {
         if(length == 0)
            return null;
         else if(length == 4)
            return version >= 112L?BigDecimal.valueOf(BinaryReader.getInt(data, 0), 4):BigDecimal.valueOf(BinaryReader.getIntBigEndian(data, 0), 4);
         else if(length == 8)
         {
            if(version >= 112L)
            {
               // swap the byte order within each four-byte half
               byte[] ordered = new byte[8];
               ordered[0] = data[3];
               ordered[1] = data[2];
               ordered[2] = data[1];
               ordered[3] = data[0];
               ordered[4] = data[7];
               ordered[5] = data[6];
               ordered[6] = data[5];
               ordered[7] = data[4];
               // The reordering puts the first four stored bytes in the high 32 bits. For example,
               // data {0,0,0,0,0x10,0x27,0,0} becomes {0,0,0,0,0,0,0x27,0x10}, which is 10000, or
               // 1.0000 at scale 4. The two's-complement BigInteger keeps negative amounts
               // negative.
               return new BigDecimal(new BigInteger(ordered), 4);
            } else
               return new BigDecimal(new BigInteger(data), 4);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }

      throw new TdsException(1, ErrorMessages.notSupported("MONEY()VARLEN: " + length));
   }

   /**
    * Reads the same money layout as decodeMoney directly from the stream. The caller supplies the
    * length, either from a prefix byte or fixed at 4 or 8.
    */
   private Object readMoneyFromStream(long version, int length) throws Exception
   {
      try
      {
         if(length == 0)
            return null;
         else
         {
            byte[] raw;
            if(length == 4)
               return version >= 112L?BigDecimal.valueOf(this.readInt(), 4):BigDecimal.valueOf(this.readBigEndianInt(), 4);
            else if(length == 8)
            {
               if(version >= 112L)
               {
                  // Eight bytes go into the shared scratch buffer, and the reordered copy is a new
                  // array, so the scratch contents are not kept in the result.
                  raw = this.readBytesInto(8, this.scratchBuffer, 0);
                  byte[] ordered = new byte[8];
                  ordered[0] = raw[3];
                  ordered[1] = raw[2];
                  ordered[2] = raw[1];
                  ordered[3] = raw[0];
                  ordered[4] = raw[7];
                  ordered[5] = raw[6];
                  ordered[6] = raw[5];
                  ordered[7] = raw[4];
                  return new BigDecimal(new BigInteger(ordered), 4);
               } else
               {
                  // Before version 112 the eight bytes are already one big-endian two's-complement
                  // number.
                  raw = this.readBytes(8);
                  return new BigDecimal(new BigInteger(raw), 4);
               }
            }
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }

      // Reached only for lengths other than 0, 4 and 8, outside the try block, so the TdsException
      // propagates as is.
      throw new TdsException(1, ErrorMessages.notSupported("MONEY()VARLEN: " + length));
   }

   /**
    * The width selects Float for 4 bytes or Double for 8 bytes, from both the plaintext and the
    * stream. A width of 0 gives null and any other width is unsupported.
    */
   public Object readFloatNValue(ValueSlot slot, byte[] key, long version) throws Exception
   {
      try
      {
         int length;
         if(slot != null && slot.encrypted)
         {
            length = this.readUnsignedShort();
            byte[] cipherText = this.readBytes(length);
            byte[] plain = this.m_decryptor.decrypt(key, cipherText);
            slot.start = 0;
            slot.end = plain.length;
            length = plain.length;
            if(length == 0)
               return null;
            else if(length == 4)
               return version >= 112L?BinaryReader.getFloat(plain):BinaryReader.getFloatBigEndian(plain);
            else if(length == 8)
               return version >= 112L?BinaryReader.getDouble(plain):BinaryReader.getDoubleBigEndian(plain);
            else
               throw new TdsException(1, ErrorMessages.notSupported("FLTN() VARLEN: " + length));
         } else
         {
            length = this.readByte();
            if(length == 0)
               return null;
            else if(length == 4)
               return version >= 112L?Float.valueOf(this.readFloat()):Float.valueOf(this.readBigEndianFloat());
            else if(length != 8)
            {
               throw new TdsException(1, ErrorMessages.notSupported("FLTN() VARLEN: " + length));
            } else
            {
               return version >= 112L?Double.valueOf(this.readDouble()):Double.valueOf(this.readBigEndianDouble());
            }
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Returns raw bytes only. A width of 4 is a small datetime and a width of 8 a full one, so the
    * caller must choose decodeSmallDateTime or decodeDateTime by the array's length. The encrypted
    * plaintext is returned without any width check.
    */
   public Object readDateTimeNValue(ValueSlot slot, byte[] key) throws Exception
   {
      try
      {
         if(slot != null && slot.encrypted)
         {
            int encryptedLength = this.readUnsignedShort();
            byte[] cipherText = this.readBytes(encryptedLength);
            byte[] plain = this.m_decryptor.decrypt(key, cipherText);
            slot.start = 0;
            slot.end = plain.length;
            return plain;
         } else
         {
            int length = this.readByte();
            if(length == 0)
               return null;
            else if(length == 4)
               return this.readBytesWithColumn(4, slot);
            else if(length != 8)
            {
               throw new TdsException(1, ErrorMessages.notSupported("DATETIMN(" + length + ")"));
            } else
            {
               return this.readBytesWithColumn(8, slot);
            }
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Encrypted dates return the whole plaintext with the slot spanning it. Plain dates read a
    * one-byte length and go through readDateNValue.
    */
   public Object readDateNBytes(ValueSlot slot, byte[] key) throws Exception
   {
      if(slot != null && slot.encrypted)
      {
         int encryptedLength = this.readUnsignedShort();
         byte[] cipherText = this.readBytes(encryptedLength);
         byte[] plain = this.m_decryptor.decrypt(key, cipherText);
         slot.start = 0;
         slot.end = plain.length;
         return plain;
      } else
      {
         int length = this.readByte();
         return this.readDateNValue(slot, length);
      }
   }

   /**
    * Accepts 3 or 4 bytes. decodeDate reads only the first three, so a fourth byte is carried
    * along but ignored when decoding.
    */
   public Object readDateNValue(ValueSlot slot, int length) throws Exception
   {
      try
      {
         if(length == 0)
            return null;
         else if(length == 3)
         {
            return this.readBytesWithColumn(3, slot);
         } else if(length != 4)
         {
            throw new TdsException(1, ErrorMessages.notSupported("DATENTYPE() VARLEN: " + length));
         } else
         {
            return this.readBytesWithColumn(4, slot);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Encrypted time values return the plaintext. Plain ones read a one-byte length, which
    * readTimeNValue checks against the allowed sizes.
    */
   public Object readTimeNBytes(ValueSlot slot, byte[] key, short fractionScale) throws Exception
   {
      if(slot != null && slot.encrypted)
      {
         int encryptedLength = this.readUnsignedShort();
         byte[] cipherText = this.readBytes(encryptedLength);
         byte[] plain = this.m_decryptor.decrypt(key, cipherText);
         slot.start = 0;
         slot.end = plain.length;
         return plain;
      } else
      {
         int length = this.readByte();
         return this.readTimeNValue(slot, length, fractionScale);
      }
   }

   /**
    * Accepts 3, 4 or 5 bytes. readTimeTicks chooses how many bytes to read from fractionScale, not
    * from this length, so the two must agree: scale 0 to 2 uses 3 bytes, 3 to 4 uses 4, and higher
    * uses 5.
    */
   public Object readTimeNValue(ValueSlot slot, int length, short fractionScale) throws Exception
   {
      try
      {
         if(length == 0)
            return null;
         else if(length == 3)
         {
            return this.readBytesWithColumn(3, slot);
         } else if(length == 4)
         {
            return this.readBytesWithColumn(4, slot);
         } else if(length != 5)
         {
            throw new TdsException(1, ErrorMessages.notSupported("TIMENTYPE(" + fractionScale + ") VARLEN: " + length));
         } else
         {
            return this.readBytesWithColumn(5, slot);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Has no encrypted path. It always reads a one-byte length from the stream.
    */
   public Object readDateTime2NBytes(ValueSlot slot, short fractionScale) throws Exception
   {
      int length = this.readByte();
      return this.readDateTime2Value(slot, length, fractionScale);
   }

   /**
    * The time part takes 3 to 5 bytes and the day count 3, giving totals of 6, 7 or 8.
    * decodeDateTime2 reads the time width from the scale, then the days right after it.
    */
   public Object readDateTime2Value(ValueSlot slot, int length, short fractionScale) throws Exception
   {
      try
      {
         if(length == 0)
            return null;
         else if(length == 6)
         {
            return this.readBytesWithColumn(6, slot);
         } else if(length == 7)
         {
            return this.readBytesWithColumn(7, slot);
         } else if(length != 8)
         {
            throw new TdsException(1, ErrorMessages.notSupported("TIMENTYPE(" + fractionScale + ") VARLEN: " + length));
         } else
         {
            return this.readBytesWithColumn(8, slot);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readDateTimeOffsetNBytes(ValueSlot slot, byte[] key, short fractionScale) throws Exception
   {
      if(slot != null && slot.encrypted)
      {
         int encryptedLength = this.readUnsignedShort();
         byte[] cipherText = this.readBytes(encryptedLength);
         byte[] plain = this.m_decryptor.decrypt(key, cipherText);
         slot.start = 0;
         slot.end = plain.length;
         return plain;
      } else
      {
         int length = this.readByte();
         return this.readDateTimeOffsetValue(slot, length, fractionScale);
      }
   }

   public Object readDateTimeOffsetValue(ValueSlot slot, int length, short fractionScale) throws Exception
   {
      if(length == 0)
         return null;
      else
         try
         {
            // The length includes a trailing two-byte offset in minutes. All of it is still read,
            // so a length of 10 gives a valueLength of 8 and reads 10 bytes.
            int valueLength = length - 2;
            if(valueLength == 6)
            {
               return this.readBytesWithColumn(8, slot);
            } else if(valueLength == 7)
            {
               return this.readBytesWithColumn(9, slot);
            } else if(valueLength != 8)
            {
               throw new TdsException(1, ErrorMessages.notSupported("DATETIMEOFFSETN(" + fractionScale + ") VARLEN: " + valueLength));
            } else
            {
               return this.readBytesWithColumn(10, slot);
            }
         }
         catch(Exception e)
         {
            throw new Exception(StringUtil.describe(e));
         }
   }

   /**
    * From version 112 on, this type is rejected outright. Older versions read a one-byte length
    * and return that many raw bytes, which for a length of 0 is an empty read rather than null.
    */
   public Object readCharValue(ValueSlot slot, long version) throws Exception
   {
      try
      {
         if(version >= 112L)
            throw new TdsException(1, ErrorMessages.notSupported("CHAR"));
         else
         {
            int length = this.readByte();
            return this.readBytesWithColumn(length, slot);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readVarCharValue(ValueSlot slot, long version) throws Exception
   {
      try
      {
         if(version >= 112L)
            throw new TdsException(1, ErrorMessages.notSupported("VARCHAR"));
         else
         {
            int length = this.readByte();
            return this.readBytesWithColumn(length, slot);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Returns raw bytes without recording a slot position, so these values are not positioned for
    * the decode methods.
    */
   public Object readBinaryValue(long version) throws Exception
   {
      try
      {
         if(version >= 112L)
            throw new TdsException(1, ErrorMessages.notSupported("BINARY"));
         else
         {
            int length = this.readByte();
            return this.readBytes(length);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readVarBinaryValue(long version) throws Exception
   {
      try
      {
         if(version >= 112L)
            throw new TdsException(1, ErrorMessages.notSupported("VARBINARY"));
         else
         {
            int length = this.readByte();
            return this.readBytes(length);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readBigVarBinaryValue(ValueSlot slot, byte[] key, long version, long maxLength) throws Exception
   {
      try
      {
         if(slot != null && slot.encrypted)
         {
            int encryptedLength = this.readUnsignedShort();
            byte[] cipherText = this.readBytes(encryptedLength);
            byte[] plain = this.m_decryptor.decrypt(key, cipherText);
            slot.start = 0;
            slot.end = plain.length;
            return plain;
         } else
         {
            // From the version threshold on, a declared maximum length of 65535 switches to the
            // chunked layout. Every other column reads a single two-byte length.
            boolean partLengthPrefixed = version >= 33556850L && maxLength == 65535L;
            if(partLengthPrefixed)
            {
               // an eight-byte all-ones length marks a null value
               byte[] totalLength = this.readBytesInto(8, this.scratchBuffer, 0);
               if(totalLength[0] == -1 && totalLength[1] == -1 && totalLength[2] == -1 && totalLength[3] == -1 && totalLength[4] == -1 && totalLength[5] == -1 && totalLength[6] == -1 && totalLength[7] == -1)
                  return null;
               // The total read above does not size anything. Chunks are appended until a
               // zero-size chunk ends the value.
               ByteArrayBuilder chunks = new ByteArrayBuilder();
               for(long chunkSize = this.readChunkSize(); chunkSize != 0L; chunkSize = this.readChunkSize())
                  chunks.append(this.readBytes((int)chunkSize));
               return chunks.toByteArray();
            } else
            {
               // In the two-byte form, 0xFFFF means null. Any other value, including 0, reads that
               // many bytes.
               int length = this.readUnsignedShort();
               if(length == 0xFFFF)
                  return null;
               else
                  return this.readBytes(length);
            }
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readBigVarCharValue(ValueSlot slot, byte[] key) throws Exception
   {
      try
      {
         // The two-byte length is read before the encryption check, so 0xFFFF gives null even for
         // an encrypted slot. Otherwise that same length is the ciphertext size.
         int length = this.readUnsignedShort();
         if(length == 0xFFFF)
            return null;
         else
         {
            byte[] bytes;
            if(slot != null && slot.encrypted)
            {
               bytes = this.readBytes(length);
               byte[] plain = this.m_decryptor.decrypt(key, bytes);
               slot.start = 0;
               slot.end = plain.length;
               return plain;
            } else
            {
               bytes = this.readBytesWithColumn(length, slot);
               return bytes;
            }
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readBigBinaryValue(ValueSlot slot, byte[] key, long version) throws Exception
   {
      try
      {
         int length;
         if(slot != null && slot.encrypted)
         {
            length = this.readUnsignedShort();
            byte[] cipherText = this.readBytes(length);
            byte[] plain = this.m_decryptor.decrypt(key, cipherText);
            slot.start = 0;
            slot.end = plain.length;
            return plain;
         } else if(version >= 112L)
         {
            // From version 112 on, a two-byte length with 0xFFFF as null. Older versions use a
            // four-byte big-endian length with no null marker.
            length = this.readUnsignedShort();
            if(length == 0xFFFF)
               return null;
            else
               return this.readBytes(length);
         } else
         {
            return this.readBytes(this.readBigEndianInt());
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readBigCharValue(long version, ValueSlot slot, byte[] key) throws Exception
   {
      try
      {
         if(slot != null && slot.encrypted)
         {
            int encryptedLength = this.readUnsignedShort();
            byte[] cipherText = this.readBytes(encryptedLength);
            byte[] plain = this.m_decryptor.decrypt(key, cipherText);
            slot.start = 0;
            slot.end = plain.length;
            return plain;
         } else if(version >= 112L)
         {
            // Same length rules as readBigBinaryValue. The bytes go through readBytesWithColumn,
            // so the slot records where they sit.
            int length = this.readUnsignedShort();
            if(length == 0xFFFF)
               return null;
            else
               return this.readBytesWithColumn(length, slot);
         } else
         {
            return this.readBytesWithColumn(this.readBigEndianInt(), slot);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readNVarCharValue(ValueSlot slot, byte[] key) throws Exception
   {
      try
      {
         byte[] bytes;
         if(slot != null && slot.encrypted)
         {
            int encryptedLength = this.readUnsignedShort();
            bytes = this.readBytes(encryptedLength);
            byte[] plain = this.m_decryptor.decrypt(key, bytes);
            slot.start = 0;
            slot.end = plain.length;
            return plain;
         } else
         {
            // Returns the undecoded bytes. No charset is applied here, and a length of 0xFFFF
            // gives null.
            int length = this.readUnsignedShort();
            if(length == 0xFFFF)
               return null;
            else
            {
               bytes = this.readBytesWithColumn(length, slot);
               return bytes;
            }
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readNCharValue(ValueSlot slot, byte[] key) throws Exception
   {
      try
      {
         byte[] bytes;
         if(slot != null && slot.encrypted)
         {
            int encryptedLength = this.readUnsignedShort();
            bytes = this.readBytes(encryptedLength);
            byte[] plain = this.m_decryptor.decrypt(key, bytes);
            slot.start = 0;
            slot.end = plain.length;
            return plain;
         } else
         {
            int length = this.readUnsignedShort();
            if(length == 0xFFFF)
               return null;
            else
            {
               bytes = this.readBytesWithColumn(length, slot);
               return bytes;
            }
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Always throws, rewrapped as a plain Exception.
    */
   public Object readXmlValue() throws Exception
   {
      try
      {
         throw new TdsException(1, ErrorMessages.notSupported("XMLTYPE"));
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   /**
    * Always throws, rewrapped as a plain Exception.
    */
   public Object readUdtValue() throws Exception
   {
      try
      {
         throw new TdsException(1, ErrorMessages.notSupported("UDTTYPE"));
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readLengthPrefixedValue(long version, ValueSlot slot) throws Exception
   {
      try
      {
         int length;
         if(version >= 112L)
         {
            // From version 112 on, a four-byte length of -1 means null. The older big-endian path
            // has no null marker.
            length = this.readInt();
            return length == -1?null:this.readBytesWithColumn(length, slot);
         } else
         {
            return this.readBytesWithColumn(this.readBigEndianInt(), slot);
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readLengthPrefixedBytes(long version) throws Exception
   {
      try
      {
         int length;
         if(version >= 112L)
         {
            // Same length rules as readLengthPrefixedValue, but the bytes are returned without a
            // slot.
            length = this.readInt();
            return length == -1?null:this.readBytes(length);
         } else
         {
            return this.readBytes(this.readBigEndianInt());
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readNTextValue(ValueSlot slot) throws Exception
   {
      try
      {
         // Always uses the plain four-byte reader, whatever the version. -1 means null.
         int length = this.readInt();
         return length == -1?null:this.readBytesWithColumn(length, slot);
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public Object readSqlVariantValue(ValueSlot slot, long version) throws Exception
   {
      try
      {
         int baseType;
         int propBytes;
         if(version >= 112L)
         {
            // The total counts the base-type byte, the property-count byte, the property bytes and
            // the data, and 0 means null. Each branch below subtracts the header to get the data
            // length.
            int totalLength = this.readInt();
            if(totalLength == 0)
               return null;
            baseType = this.readByte();
            propBytes = this.readByte();
            short precision;
            short scale;
            Collation collation;
            int dataLength;
            Object value;
            if(propBytes == 0)
            {
               switch(baseType)
               {
               case 36:
                  // With no property bytes, the data length is the total minus two. A total of 18
                  // leaves 16 bytes for the GUID.
                  return this.readGuidBytes(slot, totalLength - 1 - 1);
               case 40:
                  dataLength = totalLength - 1 - 1;
                  // A total of 5 leaves 3 date bytes. Decoding reads slot.start, so a null slot
                  // fails here.
                  value = this.readDateNValue(slot, dataLength);
                  if(value != null)
                  {
                     value = this.decodeDate((byte[])value, slot.start);
                  }

                  return value;
               case 48:
                  // Fixed-width base types read their own width, and totalLength is not checked
                  // against it.
                  return this.readTinyIntValue(version);
               case 50:
                  return this.readBitValue(version);
               case 52:
                  return this.readSmallIntValue(version);
               case 56:
                  return this.readIntValue(version);
               case 58:
                  value = this.readSmallDateTimeBytes(slot);
                  if(value != null)
                     value = this.decodeSmallDateTime((byte[])value, slot.start, version);

                  return value;
               case 59:
                  return this.readFloatValue(version);
               case 60:
                  return this.readMoney8Value(version);
               case 61:
                  value = this.readDateTimeBytes(slot);
                  if(value != null)
                     value = this.decodeDateTime((byte[])value, slot.start, version);

                  return value;
               case 62:
                  return this.readDoubleValue(version);
               case 122:
                  return this.readMoney4Value(version);
               case 127:
                  return this.readLongValue(version);
               default:
                  throw new TdsException(1, ErrorMessages.unsupportedVariant(baseType, propBytes));
               }
            } else if(propBytes == 1)
            {
               // A single property byte holds the fractional-second scale, leaving total - 3 bytes
               // of data.
               short fractionScale = (short)this.readByte();
               switch(baseType)
               {
               case 41:
                  // For example, scale 7 with a total of 8 gives the 5-byte time form.
                  value = this.readTimeNValue(slot, totalLength - 1 - 1 - 1, fractionScale);
                  if(value != null)
                     value = this.decodeTime((byte[])value, slot.start, fractionScale);

                  return value;
               case 42:
                  dataLength = totalLength - 1 - 1 - 1;
                  value = this.readDateTime2Value(slot, dataLength, fractionScale);
                  // An offset of -1 tells decodeDateTime2 that the value has no zone.
                  if(value != null)
                     value = this.decodeDateTime2((byte[])value, slot.start, fractionScale, -1);

                  return value;
               case 43:
                  dataLength = totalLength - 1 - 1 - 1;
                  value = this.readDateTimeOffsetValue(slot, dataLength, fractionScale);
                  if(value != null)
                  {
                     // the offset in minutes is stored in the last two bytes
                     value = this.decodeDateTime2((byte[])value, slot.start, fractionScale, BinaryReader.getShort((byte[])value, slot.end - 2));
                  }

                  return value;
               default:
                  throw new TdsException(1, ErrorMessages.unsupportedVariant(baseType, propBytes));
               }
            } else if(propBytes == 2)
            {
               switch(baseType)
               {
               case 106:
               case 108:
                  // The two property bytes are precision and scale, so the data is total - 4
                  // bytes, sign byte included.
                  precision = (short)this.readByte();
                  scale = (short)this.readByte();
                  dataLength = totalLength - 1 - 1 - 1 - 1;
                  return this.readDecimalFromStream(version, dataLength, precision, scale);
               case 165:
               case 173:
                  // The two property bytes are a maximum length, which is read and discarded. The
                  // data is total - 4 bytes.
                  this.readUnsignedShort();
                  dataLength = totalLength - 1 - 1 - 2;
                  return this.readBytes(dataLength);
               }
            } else if(propBytes == 7)
            {
               // The seven property bytes are a five-byte collation followed by a two-byte maximum
               // length, which is discarded. The data is total - 9 bytes: a total of 19 leaves 10
               // bytes, which is five UTF-16 characters for the Unicode codes.
               collation = TdsCodec.readCollation(this, version);
               this.readUnsignedShort();
               switch(baseType)
               {
               case 167:
               case 175:
                  dataLength = totalLength - 1 - 5 - 2 - 1;
                  return this.readString(dataLength, collation.getCharset());
               case 231:
               case 239:
                  dataLength = totalLength - 1 - 5 - 2 - 1;
                  return this.readString(dataLength, Charsets.UTF16LE);
               }
            }

            // Reached by property counts 2 and 7 whose base type matched no case, and by any other
            // property count.
            throw new TdsException(1, ErrorMessages.unsupportedVariant(baseType, propBytes));
         } else
         {
            // Before version 112, every sql_variant is rejected.
            throw new TdsException(1, ErrorMessages.notSupported("SSVARIANTTYPE"));
         }
      }
      catch(Exception e)
      {
         throw new Exception(StringUtil.describe(e));
      }
   }

   public byte[] readPlpBytes() throws Exception
   {
      // -1 means null. -2 means the total is unknown, so chunks are collected in a builder. Any
      // other value sizes the result exactly.
      long totalLength = this.readPlpLength();
      byte[] buffer = null;
      ByteArrayBuilder builder = null;
      int position = 0;
      byte[] result;
      byte[] value;
      long chunkSize;
      if(totalLength == -1L)
      {
         return null;
      } else
      {
         if(totalLength == -2L)
         {
            // unknown total length: collect the chunks
            builder = new ByteArrayBuilder();
         } else
         {
            // The chunks are copied at a running position. If they add up to more than the
            // declared total, arraycopy throws, and the catch-less method passes that up
            // unchanged.
            buffer = new byte[(int)totalLength];
         }

         while(true)
         {
            chunkSize = this.readChunkSize();
            if(chunkSize == 0L)
            {
               if(builder != null)
               {
                  value = builder.toByteArray();
               } else
               {
                  value = buffer;
               }

               result = value;
               break;
            }

            byte[] chunk = this.readBytes((int)chunkSize);
            if(builder != null)
            {
               builder.append(chunk);
            } else
            {
               System.arraycopy(chunk, 0, buffer, position, chunk.length);
            }

            position += chunk.length;
         }

         return result;
      }
   }

   /**
    * Like readPlpBytes, but a known total reuses slot.buffer across calls instead of allocating
    * each time. The result is returned and its extent is described through slot.start and
    * slot.end, so the slot must not be null unless the value is null.
    */
   public byte[] readPlpIntoBuffer(ValueSlot slot) throws Exception
   {
      long totalLength = this.readPlpLength();
      ByteArrayBuilder builder = null;
      byte[] result;
      byte[] value;
      long chunkSize;
      if(totalLength == -1L)
      {
         return null;
      } else
      {
         if(totalLength == -2L)
         {
            builder = new ByteArrayBuilder();
         } else
         {
            if(slot.buffer == null)
            {
               slot.buffer = new byte[4096];
            }

            // The buffer starts at 4096 and doubles until it fits. For example, a total of 10000
            // grows it to 8192 and then 16384, and the larger buffer is kept for later values.
            while(slot.buffer.length < (int)totalLength)
            {
               slot.buffer = new byte[slot.buffer.length * 2];
            }

            slot.start = 0;
         }

         int position = 0;

         while(true)
         {
            chunkSize = this.readChunkSize();
            if(chunkSize == 0L)
            {
               if(builder != null)
               {
                  value = builder.toByteArray();
                  slot.start = 0;
                  slot.end = value.length;
               } else
               {
                  value = slot.buffer;
                  // slot.end is taken from the declared total, not from the bytes counted while
                  // reading. The array can be longer than the value, so callers must honour start
                  // and end.
                  slot.end = (int)totalLength;
               }

               result = value;
               break;
            }

            if(builder != null)
            {
               byte[] chunk = this.readBytes((int)chunkSize);
               builder.append(chunk);
               position += chunk.length;
            } else
            {
               // Chunks are written straight into slot.buffer at the running position, with no
               // intermediate array.
               this.readBytesInto((int)chunkSize, slot.buffer, position);
               position += (int)chunkSize;
            }
         }

         return result;
      }
   }

   public long readChunkSize() throws IOException
   {
      // A four-byte chunk length widened to long. The PLP loops stop on 0.
      long size = (long)(this.readInt() & -1);
      return size;
   }

   public long readPlpLength() throws IOException
   {
      // The eight-byte total that starts a PLP value. -1 and -2 are the markers handled by the
      // callers above.
      return this.readLong();
   }

   public final Date decodeDate(byte[] data, int offset) throws Exception
   {
      try
      {
         // Three bytes, least significant first, assembled by hand. Bytes 0x01,0x00,0x00 give 1,
         // and the largest count is 16,777,215.
         long days = (long)data[offset] & 255L | ((long)data[offset + 1] << 8 & 0xff00L) | ((long)data[offset + 2] << 16 & 0xff0000L);
         Date result;
         // dates before the Gregorian cutover go through a proleptic calendar
         if(days >= 577813L)
         {
            GregorianCalendar calendar = this.getDefaultCalendar();
            calendar.clear();
            // The calendar is lenient, so the oversized day-of-month rolls over into later months
            // and years instead of failing.
            calendar.set(1, 0, (int)(3L + days), 0, 0, 0);
            result = new Date(calendar.getTimeInMillis());
            return result;
         } else
         {
            long nanos = 0L;
            GregorianCalendar prolepticCalendar = this.getProlepticDefaultCalendar();
            prolepticCalendar.clear();
            // In the proleptic calendar, a day count of 0 lands on January 1 of year 1.
            prolepticCalendar.set(1, 0, (int)(1L + days), 0, 0, 0);
            prolepticCalendar.set(Calendar.MILLISECOND, (int)(nanos / 1000000L));
            int year = prolepticCalendar.get(Calendar.YEAR);
            int month = prolepticCalendar.get(Calendar.MONTH);
            int day = prolepticCalendar.get(Calendar.DAY_OF_MONTH);
            int hour = prolepticCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = prolepticCalendar.get(Calendar.MINUTE);
            int second = prolepticCalendar.get(Calendar.SECOND);
            int millisecond = prolepticCalendar.get(Calendar.MILLISECOND);
            // The year, month and day read from the proleptic calendar are set again on the
            // calendar with the standard cutover, so the resulting Date shows the same fields when
            // formatted in the default zone.
            GregorianCalendar calendar = this.getLegacyDefaultCalendar();
            calendar.clear();
            calendar.set(year, month, day, hour, minute, second);
            calendar.set(Calendar.MILLISECOND, millisecond);
            result = new Date(calendar.getTimeInMillis());
            return result;
         }
      }
      catch(Exception e)
      {
         throw new TdsException(0, StringUtil.describe(e));
      }
   }

   public final Time decodeTime(byte[] data, int offset, short fractionScale) throws Exception
   {
      try
      {
         // ticks are in 100-nanosecond units after the scale adjustment done by readTimeTicks.
         long ticks = this.readTimeTicks(data, offset, fractionScale);
         // Milliseconds round half up: 15,000 ticks give 1 ms with a remainder of 5,000, so the
         // result becomes 2 ms. The class-level offset is then applied.
         long millis = LOCAL_TO_UTC_OFFSET + ticks / 10000L;
         if(ticks % 10000L >= 5000L)
         {
            ++millis;
         }

         return new Time(millis);
      }
      catch(Exception e)
      {
         throw new TdsException(0, StringUtil.describe(e));
      }
   }

   public String decodeTimeString(byte[] data, int offset, short fractionScale)
   {
      // Unlike the other decoders, a null array gives null here and no exception is wrapped.
      if(data == null)
         return null;
      long ticks = this.readTimeTicks(data, offset, fractionScale);
      // Splits 100-nanosecond ticks into fields. 13:05:09.1234567 is 471,091,234,567 ticks, which
      // gives fraction 1,234,567, seconds 9, minutes 5 and hours 13.
      long fraction = ticks % 10000000L;
      long seconds = ticks / 10000000L % 60L;
      long minutes = ticks / 10000000L / 60L % 60L;
      long hours = ticks / 60L / 60L / 10000000L;
      String text = hours < 10L?"0" + hours + ":":hours + ":";
      text = text + (minutes < 10L?"0" + minutes + ":":minutes + ":");
      text = text + (seconds < 10L?"0" + seconds + ".":seconds + ".");
      // Adding 10,000,000 and dropping the leading '1' pads the fraction to seven digits, so a
      // fraction of 42 becomes "0000042".
      text = text + String.valueOf(10000000L + fraction).substring(1);
      // The seven digits are cut to the column's scale. Scale 3 drops four and leaves ".123".
      // Scale 0 drops eight, which removes the decimal point too.
      text = text.substring(0, text.length() - (7 - fractionScale) - (fractionScale == 0?1:0));
      return text;
   }

   private long readTimeTicks(byte[] data, int offset, short fractionScale)
   {
      long raw;
      // The stored width grows with the scale: 3 bytes up to scale 2, 4 bytes up to scale 4, and 5
      // bytes above that, all least significant first.
      if(fractionScale <= 2)
      {
         raw = (long)data[offset] & 255L | ((long)data[offset + 1] << 8 & 0xff00L) | ((long)data[offset + 2] << 16 & 0xff0000L);
      } else if(fractionScale <= 4)
      {
         raw = (long)data[offset] & 255L | ((long)data[offset + 1] << 8 & 0xff00L) | ((long)data[offset + 2] << 16 & 0xff0000L) | ((long)data[offset + 3] << 24 & 0xff000000L);
      } else
      {
         raw = (long)data[offset] & 255L | ((long)data[offset + 1] << 8 & 0xff00L) | ((long)data[offset + 2] << 16 & 0xff0000L) | ((long)data[offset + 3] << 24 & 0xff000000L) | ((long)data[offset + 4] << 32 & 0xff00000000L);
      }

      // Scales the stored value to 100-nanosecond ticks. At scale 3, a raw 1500 becomes 15,000,000
      // ticks, which is 1.5 seconds. The multiply runs in double and is truncated back to long.
      raw = (long)(raw * Math.pow(10.0D, 7 - fractionScale));
      return raw;
   }

   public final Timestamp decodeSmallDateTime(byte[] data, int offset, long version) throws Exception
   {
      try
      {
         int days;
         int millis;
         if(version >= 112L)
         {
            // From version 112 on, an unsigned two-byte day count followed by a two-byte minute
            // count. The minutes become milliseconds for the lenient calendar.
            days = BinaryReader.getUnsignedShort(data, offset);
            millis = BinaryReader.getShort(data, offset + 2) * 60 * 1000;
         } else
         {
            // The mask makes the big-endian day count unsigned, so 0xFFFF gives 65,535 days rather
            // than -1.
            days = BinaryReader.getShortBigEndian(data, offset) & 0xFFFF;
            millis = BinaryReader.getShortBigEndian(data, offset + 2) * 60 * 1000;
         }

         GregorianCalendar calendar = this.getDefaultCalendar();
         calendar.clear();
         // The days are added to January 1, 1900 through lenient rollover. Two days and 90 minutes
         // give January 3, 1900 at 01:30 in the default zone.
         calendar.set(1900, 0, 1 + days, 0, 0, 0);
         calendar.set(Calendar.MILLISECOND, millis);
         return new Timestamp(calendar.getTimeInMillis());
      }
      catch(Exception e)
      {
         throw new TdsException(0, StringUtil.describe(e));
      }
   }

   public final Timestamp decodeDateTime(byte[] data, int offset, long version) throws Exception
   {
      try
      {
         int days;
         int millis;
         if(version >= 112L)
         {
            days = BinaryReader.getInt(data, offset);
            // The second int counts 1/300-second units. Multiplying by 10, adding 1 and dividing
            // by 3 gives milliseconds: 300 becomes 1000, and 1 becomes 3 because 11/3 is 3.
            millis = (BinaryReader.getInt(data, offset + 4) * 10 + 1) / 3;
         } else
         {
            days = BinaryReader.getIntBigEndian(data, offset);
            millis = (BinaryReader.getIntBigEndian(data, offset + 4) * 10 + 1) / 3;
         }

         GregorianCalendar calendar = this.getDefaultCalendar();
         calendar.clear();
         // The day count is a signed int, so negative values roll back before 1900 through
         // leniency.
         calendar.set(1900, 0, 1 + days, 0, 0, 0);
         calendar.set(Calendar.MILLISECOND, millis);
         return new Timestamp(calendar.getTimeInMillis());
      }
      catch(Exception e)
      {
         throw new TdsException(0, StringUtil.describe(e));
      }
   }

   public final Timestamp decodeDateTime2(byte[] data, int offset, short fractionScale, int offsetMinutes) throws Exception
   {
      // offsetMinutes of -1 means a plain datetime2 with no zone. Any other value is treated as a
      // datetimeoffset.
      return this.decodeDateTimeWithZone(data, offset, fractionScale, offsetMinutes, false);
   }

   public final Timestamp decodeDateTimeWithZone(byte[] data, int offset, short fractionScale, int offsetMinutes, boolean option) throws Exception
   {
      try
      {
         long ticks;
         if(fractionScale <= 2)
         {
            // The time comes first, with its width taken from the scale as in readTimeTicks.
            // offset then advances past it to the three day bytes.
            ticks = (long)data[offset] & 255L | ((long)data[offset + 1] << 8 & 0xff00L) | ((long)data[offset + 2] << 16 & 0xff0000L);
            offset += 3;
         } else if(fractionScale <= 4)
         {
            ticks = (long)data[offset] & 255L | ((long)data[offset + 1] << 8 & 0xff00L) | ((long)data[offset + 2] << 16 & 0xff0000L) | ((long)data[offset + 3] << 24 & 0xff000000L);
            offset += 4;
         } else
         {
            ticks = (long)data[offset] & 255L | ((long)data[offset + 1] << 8 & 0xff00L) | ((long)data[offset + 2] << 16 & 0xff0000L) | ((long)data[offset + 3] << 24 & 0xff000000L) | ((long)data[offset + 4] << 32 & 0xff00000000L);
            offset += 5;
         }

         // Converts to nanoseconds from midnight. At scale 7, one stored unit is 100 ns, and at
         // scale 0 one unit is 1,000,000,000 ns.
         long nanos = (long)(ticks * Math.pow(10.0D, 7 - fractionScale)) * 100L;
         long days = (long)data[offset] & 255L | ((long)data[offset + 1] << 8 & 0xff00L) | ((long)data[offset + 2] << 16 & 0xff0000L);
         // The sub-second nanoseconds are kept apart because the calendars hold only milliseconds.
         // setNanos at the end restores full precision.
         int nanosOfSecond = (int)(nanos % 1000000000L);
         Timestamp result;
         if(days >= 577813L)
         {
            if(offsetMinutes != -1)
            {
               // With an offset, the stored date and time are read as UTC. The offset calendar is
               // set to that instant, and the Timestamp is built from the same instant.
               GregorianCalendar utcCalendar = this.getUtcCalendar();
               utcCalendar.clear();
               utcCalendar.set(1, 0, (int)(3L + days), 0, 0, 0);
               utcCalendar.set(Calendar.MILLISECOND, (int)(nanos / 1000000L));
               GregorianCalendar offsetCalendar = this.getCalendarForOffset(offsetMinutes);
               offsetCalendar.clear();
               offsetCalendar.setTimeInMillis(utcCalendar.getTimeInMillis());
               result = new Timestamp(offsetCalendar.getTimeInMillis());
            } else
            {
               GregorianCalendar calendar = this.getDefaultCalendar();
               calendar.clear();
               calendar.set(1, 0, (int)(3L + days), 0, 0, 0);
               calendar.set(Calendar.MILLISECOND, (int)(nanos / 1000000L));
               result = new Timestamp(calendar.getTimeInMillis());
            }
         } else
         {
            GregorianCalendar prolepticCalendar;
            GregorianCalendar calendar;
            // Before the threshold, dates get the proleptic-to-standard field copy used by
            // decodeDate. UTC calendars are used when an offset is present and default-zone
            // calendars when it is not.
            if(offsetMinutes != -1)
            {
               prolepticCalendar = this.getProlepticUtcCalendar();
               calendar = this.getLegacyUtcCalendar();
            } else
            {
               prolepticCalendar = this.getProlepticDefaultCalendar();
               calendar = this.getLegacyDefaultCalendar();
            }

            prolepticCalendar.clear();
            prolepticCalendar.set(1, 0, (int)(1L + days), 0, 0, 0);
            prolepticCalendar.set(Calendar.MILLISECOND, (int)(nanos / 1000000L));
            int year = prolepticCalendar.get(Calendar.YEAR);
            int month = prolepticCalendar.get(Calendar.MONTH);
            int day = prolepticCalendar.get(Calendar.DAY_OF_MONTH);
            int hour = prolepticCalendar.get(Calendar.HOUR_OF_DAY);
            int minute = prolepticCalendar.get(Calendar.MINUTE);
            int second = prolepticCalendar.get(Calendar.SECOND);
            int millisecond = prolepticCalendar.get(Calendar.MILLISECOND);
            if(offsetMinutes != -1)
            {
               calendar.clear();
               calendar.set(year, month, day, hour, minute, second);
               calendar.set(Calendar.MILLISECOND, millisecond);
               Calendar offsetCalendar = this.getCalendarForOffset(offsetMinutes);
               offsetCalendar.clear();
               offsetCalendar.setTimeInMillis(calendar.getTimeInMillis());
               result = new Timestamp(offsetCalendar.getTimeInMillis());
            } else
            {
               calendar.clear();
               calendar.set(year, month, day, hour, minute, second);
               calendar.set(Calendar.MILLISECOND, millisecond);
               result = new Timestamp(calendar.getTimeInMillis());
            }
         }

         // Replaces the whole fractional second, so a value of 123,456,700 ns is kept exactly
         // rather than rounded to 123 ms.
         result.setNanos(nanosOfSecond);
         return result;
      }
      catch(Exception e)
      {
         throw new TdsException(0, StringUtil.describe(e));
      }
   }

   public UUID decodeUuid(byte[] data, int offset) throws Exception
   {
      // The first eight bytes are reordered: the first four are reversed, then each following pair
      // is swapped. Bytes 00 through 07 give the high half 03 02 01 00 05 04 07 06. The last eight
      // bytes stay in stored order.
      long mostSignificant = (long)data[offset + 3] << 56 & -72057594037927936L | ((long)data[offset + 2] << 48 & 71776119061217280L) | ((long)data[offset + 1] << 40 & 280375465082880L) | ((long)data[offset] << 32 & 1095216660480L) | ((long)data[offset + 5] << 24 & 4278190080L) | ((long)data[offset + 4] << 16 & 16711680L) | ((long)data[offset + 7] << 8 & 65280L) | (long)data[offset + 6] & 255L;
      long leastSignificant = (long)data[offset + 8] << 56 & -72057594037927936L | ((long)data[offset + 9] << 48 & 71776119061217280L) | ((long)data[offset + 10] << 40 & 280375465082880L) | ((long)data[offset + 11] << 32 & 1095216660480L) | ((long)data[offset + 12] << 24 & 4278190080L) | ((long)data[offset + 13] << 16 & 16711680L) | ((long)data[offset + 14] << 8 & 65280L) | (long)data[offset + 15] & 255L;
      return new UUID(mostSignificant, leastSignificant);
   }

   private GregorianCalendar getDefaultCalendar()
   {
      // Built once in the default zone with Locale.US and made lenient, so day and millisecond
      // overflow in the decoders rolls over into larger fields.
      if(this.m_defaultCalendar == null)
      {
         this.m_defaultCalendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
         this.m_defaultCalendar.setLenient(true);
         this.m_defaultCalendar.clear();
      }

      return this.m_defaultCalendar;
   }

   private GregorianCalendar getUtcCalendar()
   {
      if(this.m_utcCalendar == null)
      {
         // Same setup as the default calendar, but fixed to the zero-offset zone.
         this.m_utcCalendar = new GregorianCalendar(UTC, Locale.US);
         this.m_utcCalendar.setLenient(true);
         this.m_utcCalendar.clear();
      }

      return this.m_utcCalendar;
   }

   private GregorianCalendar getProlepticDefaultCalendar()
   {
      if(this.m_prolepticDefaultCalendar == null)
      {
         this.m_prolepticDefaultCalendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
         this.m_prolepticDefaultCalendar.setLenient(true);
         this.m_prolepticDefaultCalendar.clear();
         // Moving the Gregorian change to the earliest possible Date makes Gregorian rules apply
         // to all dates, including those before the standard switchover.
         this.m_prolepticDefaultCalendar.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
      }

      return this.m_prolepticDefaultCalendar;
   }

   private GregorianCalendar getProlepticUtcCalendar()
   {
      if(this.m_prolepticUtcCalendar == null)
      {
         this.m_prolepticUtcCalendar = new GregorianCalendar(UTC, Locale.US);
         this.m_prolepticUtcCalendar.setLenient(true);
         this.m_prolepticUtcCalendar.clear();
         this.m_prolepticUtcCalendar.setGregorianChange(new java.util.Date(Long.MIN_VALUE));
      }

      return this.m_prolepticUtcCalendar;
   }

   private GregorianCalendar getLegacyDefaultCalendar()
   {
      if(this.m_defaultCutoverCalendar == null)
      {
         this.m_defaultCutoverCalendar = new GregorianCalendar(TimeZone.getDefault(), Locale.US);
         this.m_defaultCutoverCalendar.setLenient(true);
         this.m_defaultCutoverCalendar.clear();
         GregorianCalendar reference = new GregorianCalendar(Locale.US);
         // Copies the cutover from a freshly built GregorianCalendar, so this calendar switches
         // from Julian to Gregorian at the library's standard date.
         this.m_defaultCutoverCalendar.setGregorianChange(reference.getGregorianChange());
      }

      return this.m_defaultCutoverCalendar;
   }

   private GregorianCalendar getLegacyUtcCalendar()
   {
      if(this.m_utcCutoverCalendar == null)
      {
         this.m_utcCutoverCalendar = new GregorianCalendar(UTC, Locale.US);
         this.m_utcCutoverCalendar.setLenient(true);
         this.m_utcCutoverCalendar.clear();
         GregorianCalendar reference = new GregorianCalendar(Locale.US);
         // Same standard cutover as getLegacyDefaultCalendar, but in the zero-offset zone.
         this.m_utcCutoverCalendar.setGregorianChange(reference.getGregorianChange());
      }

      return this.m_utcCutoverCalendar;
   }

   private GregorianCalendar getCalendarForOffset(int offsetMinutes)
   {
      // The first check is unsynchronized, and the check inside the lock keeps two threads from
      // creating separate calendars for the same offset. Each distinct offset adds one entry, and
      // entries are never removed.
      if(this.m_offsetCalendarMap.containsKey(Integer.valueOf(offsetMinutes)))
      {
         return this.m_offsetCalendarMap.get(Integer.valueOf(offsetMinutes));
      } else
      {
         synchronized(this.m_offsetCalendarMap)
         {
            if(this.m_offsetCalendarMap.containsKey(Integer.valueOf(offsetMinutes)))
            {
               return this.m_offsetCalendarMap.get(Integer.valueOf(offsetMinutes));
            } else
            {
               // Converts minutes to milliseconds for the zone, so an offset of 330 becomes
               // 19,800,000 ms. These cached calendars are not made lenient.
               GregorianCalendar calendar = new GregorianCalendar(new SimpleTimeZone(offsetMinutes * 60 * 1000, ""), Locale.US);
               this.m_offsetCalendarMap.put(Integer.valueOf(offsetMinutes), calendar);
               return calendar;
            }
         }
      }
   }

   // The names the row and token readers call these by

   public Object readDateTime2Value(ValueSlot slot, short fractionScale) throws Exception
   {
      // Unlike the three-argument overload, this one reads its own one-byte length first.
      return this.readDateTime2NBytes(slot, fractionScale);
   }

   public Object readDateTimeOffsetBytes(ValueSlot slot, byte[] key, short fractionScale) throws Exception
   {
      return this.readDateTimeOffsetNBytes(slot, key, fractionScale);
   }

   public int peek() throws IOException
   {
      return this.peekByte();
   }

   public int read() throws IOException
   {
      return this.readByte();
   }

   public boolean hasMore() throws IOException
   {
      // Consumes one byte from the stream to answer.
      return this.readBoolean();
   }

   public void drain() throws IOException
   {
      // Delegates to the subclass, which decides how the rest of the current message is discarded.
      this.skipRestOfMessage();
   }

   public Date readDate(byte[] data, int offset) throws Exception
   {
      return this.decodeDate(data, offset);
   }

   public Time readTime(byte[] data, int offset, short fractionScale) throws Exception
   {
      return this.decodeTime(data, offset, fractionScale);
   }

   public String readTimeRaw(byte[] data, int offset, short fractionScale)
   {
      return this.decodeTimeString(data, offset, fractionScale);
   }

   public Timestamp readSmallDateTime(byte[] data, int offset, long version) throws Exception
   {
      return this.decodeSmallDateTime(data, offset, version);
   }

   public Timestamp readDateTime(byte[] data, int offset, long version) throws Exception
   {
      return this.decodeDateTime(data, offset, version);
   }

   public Timestamp readDateTime2(byte[] data, int offset, short fractionScale, int offsetMinutes) throws Exception
   {
      // Pass -1 for a value without a zone. Any other value is read as minutes of offset.
      return this.decodeDateTime2(data, offset, fractionScale, offsetMinutes);
   }

   public Timestamp readDateTimeOffset(byte[] data, int offset, short fractionScale, int offsetMinutes, boolean option) throws Exception
   {
      // The option argument is passed along to decodeDateTimeWithZone.
      return this.decodeDateTimeWithZone(data, offset, fractionScale, offsetMinutes, option);
   }

   public UUID readGuid(byte[] data, int offset) throws Exception
   {
      // data must hold 16 bytes from offset. The mixed byte order is undone by decodeUuid.
      return this.decodeUuid(data, offset);
   }
}
