package VelreBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

/**
 * The slips of the TDS codec, each read from bytes laid out as the server sends them.
 */
public class TdsCodecSlipsTest
{
  private static final long TDS74 = 67108980L;

  // one EOM packet around the payload
  private static ChunkReader reader(int... payload) throws Exception
  {
    byte[] packet = new byte[8 + payload.length];
    packet[0] = 4;
    packet[1] = 1;
    packet[2] = (byte) (packet.length >> 8);
    packet[3] = (byte) packet.length;
    for (int i = 0; i < payload.length; i++) packet[8 + i] = (byte) payload[i];
    ChunkSettings packets = new ChunkSettings(4096, 1, 16, null);
    packets.dispatch(packet, 0, packet.length);
    return new ChunkReader(packets);
  }

  private static ValueSlot slot(int typeId, long maxLength)
  {
    SqlDataType type = new SqlDataType();
    type.typeId = typeId;
    type.maxLength = maxLength;
    return new ValueSlot(0, 0, type, null, "c");
  }

  private static int days(LocalDate date)
  {
    return (int) (date.toEpochDay() - LocalDate.of(1, 1, 1).toEpochDay());
  }

  @Test
  public void doneRowCountIsEightBytes() throws Exception
  {
    List<Element> tokens = new ArrayList<Element>();
    TdsCodec.parseTokens(reader(0xFD, 0x10, 0, 0xC1, 0, 5, 0, 0, 0, 0, 0, 0, 0, 0xFD, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), tokens, TDS74);
    assertEquals(2, tokens.size());
    assertEquals(5L, ((DoneToken) tokens.get(0)).rowCount);
  }

  @Test
  public void dateTimeOffsetWithNegativeOffsetIsUtc() throws Exception
  {
    TimeZone zone = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
    try
    {
      int d = days(LocalDate.of(2020, 1, 2));
      byte[] value = { (byte) 0x25, (byte) 0x2B, 0, (byte) d, (byte) (d >> 8), (byte) (d >> 16) }; // 03:04:05 UTC, scale 0
      Timestamp t = reader(0).decodeDateTime2(value, 0, (short) 0, -300);
      assertEquals(LocalDateTime.of(2020, 1, 2, 3, 4, 5).toInstant(ZoneOffset.UTC).toEpochMilli(), t.getTime());
    }
    finally
    {
      TimeZone.setDefault(zone);
    }
  }

  @Test
  public void smallDateTimeDaysAreUnsigned() throws Exception
  {
    Timestamp t = reader(0).decodeSmallDateTime(new byte[] { 0, (byte) 0x80, 0, 0 }, 0, TDS74);
    assertEquals(Timestamp.valueOf(LocalDate.of(1900, 1, 1).plusDays(32768).atStartOfDay()), t);
  }

  @Test
  public void decryptedIntNIsNotSignExtended() throws Exception
  {
    ValueSlot column = slot(38, 4);
    column.encrypted = true;
    assertEquals(Integer.valueOf(200), reader(encrypted(200, 0, 0, 0)).readIntegerValue(column, new byte[64], TDS74));
  }

  @Test
  public void encryptedNullInRowIsNull() throws Exception
  {
    ValueSlot column = slot(109, 8);
    column.encrypted = true;
    Object[] values = new Object[2];
    RowReader.readRow(reader(0xFF, 0xFF, 4, 7, 0, 0, 0), new ValueSlot[] { column, slot(38, 4) }, values, TDS74);
    assertNull(values[0]);
    assertEquals(7, values[1]);
  }

  @Test
  public void plpOfUnknownLengthSetsItsBounds() throws Exception
  {
    ValueSlot column = slot(231, 0xFFFF);
    Object[] values = new Object[1];
    RowReader.readRow(reader(0xFE, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 4, 0, 0, 0, 'A', 0, 'B', 0, 0, 0, 0, 0), new ValueSlot[] { column }, values, TDS74);
    assertEquals("AB", new String((byte[]) values[0], column.start, column.end - column.start, StandardCharsets.UTF_16LE));
  }

  @Test
  public void decimalParameterTakesBigDecimal() throws Exception
  {
    byte[] value = TdsCodec.encodeParamValue(TDS74, 106, null, 17, (short) 10, (short) 2, new BigDecimal("-123.45"));
    assertArrayEquals(new byte[] { 0, 0x39, 0x30, 0, 0 }, value);
  }

  @Test
  public void typeCodeTableHoldsEveryColumn() throws Exception
  {
    TypeCodeTable table = new TypeCodeTable(1);
    TypeHandler handler = new TypeHandler() {};
    table.set(0, -99, handler);
    assertEquals(handler, table.get(0, -99));
  }

  @Test
  public void variantDate() throws Exception
  {
    int d = days(LocalDate.of(2020, 1, 2));
    Object[] values = new Object[1];
    RowReader.readRow(reader(5, 0, 0, 0, 0x28, 0, d & 0xFF, (d >> 8) & 0xFF, d >> 16), new ValueSlot[] { slot(98, 8009) }, values, TDS74);
    assertEquals(java.sql.Date.valueOf("2020-01-02"), values[0]);
  }

  @Test
  public void variantDateTimeOffsetUsesItsOwnScale() throws Exception
  {
    int d = days(LocalDate.of(2020, 1, 2));
    long ticks = 11045L * 10000000L; // 03:04:05 at scale 7
    Object[] values = new Object[1];
    RowReader.readRow(reader(13, 0, 0, 0, 0x2B, 1, 7, (int) (ticks & 0xFF), (int) (ticks >> 8 & 0xFF), (int) (ticks >> 16 & 0xFF), (int) (ticks >> 24 & 0xFF), (int) (ticks >> 32 & 0xFF), d & 0xFF, (d >> 8) & 0xFF, d >> 16, 0, 0),
        new ValueSlot[] { slot(98, 8009) }, values, TDS74);
    assertEquals(LocalDateTime.of(2020, 1, 2, 3, 4, 5).toInstant(ZoneOffset.UTC).toEpochMilli(), ((Timestamp) values[0]).getTime());
  }

  @Test
  public void nullVariantEndsAtItsLength() throws Exception
  {
    Object[] values = new Object[2];
    RowReader.readRow(reader(0, 0, 0, 0, 4, 7, 0, 0, 0), new ValueSlot[] { slot(98, 8009), slot(38, 4) }, values, TDS74);
    assertNull(values[0]);
    assertEquals(7, values[1]);

    ChunkReader in = reader(1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0x62, 0x49, 0x1F, 0, 0, 0, 0, 0, 0, 0xFD);
    assertNull(((ReturnValueToken) TdsCodec.readReturnValueToken(in, TDS74)).value);
    assertEquals(0xFD, in.readByte());
  }

  @Test
  public void variantGuidInReturnValue() throws Exception
  {
    int[] data = new int[37];
    int[] head = { 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0x62, 0x49, 0x1F, 0, 0, 18, 0, 0, 0, 0x24, 0 };
    System.arraycopy(head, 0, data, 0, head.length);
    for (int i = 0; i < 16; i++) data[head.length + i] = i + 1;
    ReturnValueToken token = (ReturnValueToken) TdsCodec.readReturnValueToken(reader(data), TDS74);
    assertEquals(UUID.fromString("04030201-0605-0807-090a-0b0c0d0e0f10"), token.value);
  }

  @Test
  public void plpValuesReadEveryChunk() throws Exception
  {
    int[] plp = { 4, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 'a', 'b', 2, 0, 0, 0, 'c', 'd', 0, 0, 0, 0, 0xFD };
    ChunkReader in = reader(plp);
    assertArrayEquals("abcd".getBytes(StandardCharsets.US_ASCII), (byte[]) in.readBigVarBinaryValue(null, null, TDS74, 65535));
    assertEquals(0xFD, in.readByte());
    in = reader(plp);
    assertArrayEquals("abcd".getBytes(StandardCharsets.US_ASCII), (byte[]) TdsValueDecoder.readBigVarBinary(in, TDS74, 65535));
    assertEquals(0xFD, in.readByte());
  }

  @Test
  public void valueAcrossPacketsWithoutBuffer() throws Exception
  {
    ChunkSettings packets = new ChunkSettings(4096, 1, 16, null);
    packets.dispatch(new byte[] { 4, 0, 0, 10, 0, 0, 1, 0, 'A', 0 }, 0, 10);
    packets.dispatch(new byte[] { 4, 1, 0, 10, 0, 0, 2, 0, 'B', 0 }, 0, 10);
    ValueSlot column = slot(231, 0xFFFF);
    byte[] value = new ChunkReader(packets).readBytesWithColumn(4, column);
    assertEquals("AB", new String(value, column.start, column.end - column.start, StandardCharsets.UTF_16LE));
    assertArrayEquals(new byte[] { 3, 2 }, BinaryReader.reverse(new byte[] { 1, 2, 3 }, 1));
  }

  @Test
  public void legacyBigEndianValues() throws Exception
  {
    assertEquals(new BigDecimal("1.0000"), TdsValueDecoder.readMoneyN(reader(8, 0, 0, 0, 0, 0, 0, 0x27, 0x10), 100L));
    Timestamp t = reader(0).decodeSmallDateTime(new byte[] { (byte) 0x80, 0, 0, 0 }, 0, 100L);
    assertEquals(Timestamp.valueOf(LocalDate.of(1900, 1, 1).plusDays(32768).atStartOfDay()), t);

    ValueSlot column = slot(106, 6);
    column.encrypted = true;
    assertEquals(new BigDecimal("123.45"), reader(encrypted(0, 0, 0, 0, 0x30, 0x39)).readDecimalValue(column, new byte[64], 100L, (short) 5, (short) 2));
  }

  @Test
  public void timeRoundsAndFormatsItsFraction() throws Exception
  {
    int ms = 45296789; // 12:34:56.789 at scale 3
    byte[] value = { (byte) ms, (byte) (ms >> 8), (byte) (ms >> 16), (byte) (ms >> 24) };
    assertEquals(TdsDataReader.LOCAL_TO_UTC_OFFSET + ms, reader(0).decodeTime(value, 0, (short) 3).getTime());
    assertEquals("12:34:56.789", reader(0).decodeTimeString(value, 0, (short) 3));
    int hundredths = 4529605; // 12:34:56.05 at scale 2
    assertEquals("12:34:56.05", reader(0).decodeTimeString(new byte[] { (byte) hundredths, (byte) (hundredths >> 8), (byte) (hundredths >> 16) }, 0, (short) 2));
    int seconds = 45296; // 12:34:56 at scale 0
    assertEquals("12:34:56", reader(0).decodeTimeString(new byte[] { (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16) }, 0, (short) 0));
  }

  @Test
  public void tinyIntIsUnsignedAndNullDateTimeOffset() throws Exception
  {
    assertEquals(Short.valueOf((short) 200), TdsValueDecoder.readByte(reader(200), TDS74));
    Object[] row = new Object[1];
    RowReader.readRow(reader(200), new ValueSlot[] { slot(48, 1) }, row, TDS74);
    assertEquals(Short.valueOf((short) 200), row[0]);
    ChunkReader in = reader(0, 0xFD);
    assertNull(TdsValueDecoder.readDateTimeOffsetN(in, (short) 7));
    assertEquals(0xFD, in.readByte());
  }

  @Test
  public void decimalOfNineteenDigits() throws Exception
  {
    BigDecimal nines = new BigDecimal("-9999999999999999999");
    assertEquals(nines, TdsValueDecoder.readDecimalN(reader(9, 0, 0xFF, 0xFF, 0xE7, 0x89, 0x04, 0x23, 0xC7, 0x8A), TDS74, (short) 19, (short) 0));
    ValueSlot column = slot(106, 9);
    column.encrypted = true;
    assertEquals(nines, reader(encrypted(0, 0xFF, 0xFF, 0xE7, 0x89, 0x04, 0x23, 0xC7, 0x8A)).readDecimalValue(column, new byte[64], TDS74, (short) 19, (short) 0));
  }

  // an encrypted value under the all-zero keys (encryption and MAC), with its two-byte length before it
  private static int[] encrypted(int... plain) throws Exception
  {
    byte[] value = new byte[plain.length];
    for (int i = 0; i < plain.length; i++) value[i] = (byte) plain[i];
    Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
    aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[32], "AES"), new IvParameterSpec(new byte[16]));
    byte[] body = aes.doFinal(value);
    int[] row = new int[2 + 49 + body.length];
    row[0] = 49 + body.length;
    row[2] = 1;
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
    mac.update((byte) 1);
    mac.update(new byte[16]);
    mac.update(body);
    byte[] tag = mac.doFinal(new byte[] { 1 });
    for (int i = 0; i < 32; i++) row[3 + i] = tag[i] & 0xFF;
    for (int i = 0; i < body.length; i++) row[2 + 49 + i] = body[i] & 0xFF;
    return row;
  }

  @Test
  public void cekTableEntryWithTwoValuesIsOneEntry() throws Exception
  {
    // two CEK table entries (ids 1 and 2), the first with two encrypted values; one column under ordinal 1
    int[] value = { 1, 0, 0x2A, 0, 0, 0, 0 };
    int[] head = { 1, 0, 2, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2 };
    int[] middle = { 1, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
    int[] column = { 0, 0, 0, 0, 0, 0x08, 0xA5, 8, 0, 1, 0, 0, 0, 0, 0, 0xA5, 8, 0, 2, 1, 1, 1, 'v', 0 };
    int[] data = new int[head.length + 3 * value.length + middle.length + column.length];
    int at = 0;
    for (int[] part : new int[][] { head, value, value, middle, value, column })
    {
      System.arraycopy(part, 0, data, at, part.length);
      at += part.length;
    }
    List<CekEntry> entries = new ArrayList<CekEntry>();
    TdsCodec.readColMetadataToken(reader(data), TDS74, 0, entries, true);
    assertEquals(2, entries.size());
    assertEquals(2, entries.get(1).keyId);
  }

  @Test
  public void smallDateTimeAndDateTime2Parameters() throws Exception
  {
    assertArrayEquals(new byte[] { 1, 0, 61, 0 }, TdsCodec.encodeParamValue(TDS74, 111, null, 4, (short) 0, (short) 0, Timestamp.valueOf("1900-01-02 01:01:00")));
    int d = days(LocalDate.of(2020, 1, 2));
    assertArrayEquals(new byte[] { 0x25, 0x2B, 0, (byte) d, (byte) (d >> 8), (byte) (d >> 16) },
        TdsCodec.encodeParamValue(TDS74, 42, null, 6, (short) 0, (short) 0, Timestamp.valueOf("2020-01-02 03:04:05")));
  }

  @Test
  public void loginBefore72PointsAtItsOwnData() throws Exception
  {
    ByteArrayBuilder out = new ByteArrayBuilder();
    TdsCodec.writeLogin7Request(out, 113L, 4096, 0, 0, 0, (byte) 0, (byte) 0, (byte) 0, null, 0, new byte[4], "h", "u", "p", "a", "s", "l", "", "d", new byte[6], null);
    byte[] login = out.toByteArray();
    int hostName = (login[36] & 0xFF) | (login[37] & 0xFF) << 8;
    assertEquals("h", new String(login, hostName, 2, StandardCharsets.UTF_16LE));
    assertEquals(login.length, hostName + 2 * 7);
  }
}
