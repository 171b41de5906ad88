package VelreBex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.UUID;

import org.junit.Test;

/**
 * The conversions behind the typed getters of a result (TypeMapper): numbers, text, bits, dates and
 * times, binary values, and the values they refuse.
 */
public class ResultConversionTest
{
  private final TypeMapper mapper = new TypeMapper(TypeResolver.DEFAULT.copy());

  private void assertRefused(Object value, int sqlType, String expected)
  {
    try
    {
      mapper.convert(value, sqlType, 0, null);
      fail(value + " was converted to " + sqlType);
    }
    catch (Exception e)
    {
      assertTrue(e.getMessage(), e.getMessage().contains(expected));
    }
  }

  @Test
  public void numbersConvertWithinTheRangeOfTheTarget() throws Exception
  {
    assertEquals(12, mapper.convert(new BigDecimal("12.99"), Types.INTEGER, 0, null));
    assertEquals(42L, mapper.convert(" 42 ", Types.BIGINT, 0, null));
    assertEquals(new BigDecimal("2.5"), mapper.convert(2.5F, Types.DECIMAL, 0, null));
    assertEquals(1.5D, mapper.convert(new BigDecimal("1.5"), Types.DOUBLE, 0, null));
    // a tinyint (0 to 255) is a byte as stored
    assertEquals((byte) -56, mapper.convert((short) 200, Types.TINYINT, 0, null));
    assertRefused(9000000000L, Types.INTEGER, "out of the range of the INTEGER type");
    assertRefused((short) 256, Types.TINYINT, "out of the range");
    assertRefused("abc", Types.INTEGER, "'abc' of type String can not be converted to INTEGER");
  }

  @Test
  public void bitsAreOneAndZeroAsTextUnlessBooleanAsBitIsOff() throws Exception
  {
    assertEquals("1", mapper.convert(Boolean.TRUE, Types.VARCHAR, 0, null));
    assertEquals(0, mapper.convert(Boolean.FALSE, Types.INTEGER, 0, null));
    TypeResolver words = TypeResolver.DEFAULT.copy();
    words.setBooleanAsBit(false);
    assertEquals("true", new TypeMapper(words).convert(Boolean.TRUE, Types.VARCHAR, 0, null));
    assertEquals(Boolean.TRUE, mapper.convert(" true", Types.BIT, 0, null));
    assertEquals(Boolean.FALSE, mapper.convert("0", Types.BOOLEAN, 0, null));
    assertEquals(Boolean.TRUE, mapper.convert(new BigDecimal("0.5"), Types.BOOLEAN, 0, null));
    assertRefused("yes", Types.BOOLEAN, "can not be converted to BOOLEAN");
  }

  @Test
  public void datesAndTimesConvertBetweenEachOtherAndText() throws Exception
  {
    Timestamp timestamp = Timestamp.valueOf("2024-02-03 10:11:12.1234567");
    DateValue column = new DateValue(timestamp);
    assertEquals("2024-02-03 10:11:12.1234567", mapper.convert(column, Types.VARCHAR, 7, null));
    assertEquals(java.sql.Date.valueOf("2024-02-03"), mapper.convert(column, Types.DATE, 0, null));
    assertEquals(java.sql.Time.valueOf("10:11:12"), mapper.convert(timestamp, Types.TIME, 0, null));
    assertEquals(Timestamp.valueOf("2024-02-03 00:00:00"), mapper.convert(java.sql.Date.valueOf("2024-02-03"), Types.TIMESTAMP, 0, null));
    assertEquals(timestamp, mapper.convert(" 2024-02-03 10:11:12.1234567", Types.TIMESTAMP, 0, null));
    assertEquals(java.sql.Time.valueOf("08:30:00"), mapper.convert("08:30:00", Types.TIME, 0, null));
    assertRefused(column, Types.INTEGER, "can not be converted to INTEGER");
    assertRefused(20240203, Types.DATE, "can not be converted to DATE");
    assertRefused("03/02/2024", Types.DATE, "can not be converted to DATE");
  }

  @Test
  public void binaryValuesAndGuids() throws Exception
  {
    assertEquals("0102FF", mapper.convert(new byte[] { 1, 2, -1 }, Types.VARCHAR, 0, null));
    UUID guid = UUID.fromString("6F9619FF-8B86-D011-B42D-00C04FC964FF");
    assertArrayEquals(new byte[] { -1, 25, -106, 111, -122, -117, 17, -48, -76, 45, 0, -64, 79, -55, 100, -1 }, (byte[]) mapper.convert(guid, Types.VARBINARY, 0, null));
    assertEquals(guid, mapper.convert("6f9619ff-8b86-d011-b42d-00c04fc964ff", 66647, 0, null));
    assertRefused(new byte[] { 1, 2 }, Types.INTEGER, "'0x0102' of type byte[] can not be converted to INTEGER");
    assertRefused(12, Types.VARBINARY, "can not be converted to BINARY");
    assertRefused("x", Types.ARRAY, "the type is not supported");
  }

  @Test
  public void strRoundsAndTruncKeepsTheDecimalDigitsOfTheNumber() throws Exception
  {
    StrFunction str = new StrFunction();
    assertEquals("3.00", str.evaluate(null, new Object[] { 2.996, 10, 2 }));
    assertEquals("3", str.evaluate(null, new Object[] { 2.7, 10, 0 }));
    assertEquals("0.57", str.evaluate(null, new Object[] { 0.57, 10, 2 }));
    assertEquals("2.0", str.evaluate(null, new Object[] { 1.96, 3, 2 }));
    assertEquals(new BigDecimal("2.3"), new TruncFunction().evaluate(null, new Object[] { 2.3, 1 }));
    assertEquals(new BigDecimal("2.3"), new TruncFunction().evaluate(null, new Object[] { 2.3F, 1 }));
  }

  @Test
  public void columnResolverWritesSelectedColumnsAsTheTableSpellsThem() throws Exception
  {
    BatchItem query = BatchItem.parse("SELECT name FROM Products");
    java.util.Hashtable<String, ColumnList> tables = new java.util.Hashtable<String, ColumnList>();
    tables.put("Products", new ColumnList(new ColumnInfo[] { new ColumnInfo("Name", Types.VARCHAR, 50) }));
    new ColumnResolver(null, tables).apply(query);
    assertEquals("Name", query.getSelect().getColumns().get(0).getName());
  }

  @Test
  public void aDatetimeThatRoundsToMidnightIsTheNextDay() throws Exception
  {
    assertArrayEquals(ValueConverter.encodeDateTime(Timestamp.valueOf("2024-02-04 00:00:00")),
        ValueConverter.encodeDateTime(Timestamp.valueOf("2024-02-03 23:59:59.999")));
  }
}
