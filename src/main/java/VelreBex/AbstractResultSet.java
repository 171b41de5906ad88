package VelreBex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.Map;

/**
 * Base class of the public ResultSet: a forward-only, read-only view of a result of a {@link Cursor}.
 * A getter asks the cursor for the value as the JDBC type it returns, then converts what the cursor gives
 * the plain Java way. Columns are numbered from 1 here and from 0 in the cursor.
 */
public abstract class AbstractResultSet implements ResultSet
{
  private final Cursor cursor;
  private final AbstractConnection connection;
  private AbstractStatement statement;
  private ColumnInfo[] columns;
  private int maxRows;
  private int row;
  private boolean afterLast;
  private boolean wasNull;
  private boolean closed;

  public AbstractResultSet(Cursor cursor, AbstractConnection connection) throws SQLException
  {
    this.cursor = cursor;
    this.connection = connection;
  }

  /** The statement that owns the cursor (null for none) and the most rows to read (0 for all). */
  void setStatement(AbstractStatement statement, int maxRows)
  {
    this.statement = statement;
    this.maxRows = maxRows;
  }

  @Override
  public boolean next() throws SQLException
  {
    checkOpen();
    if (afterLast) return false;
    try
    {
      if ((maxRows > 0 && row >= maxRows) || !cursor.next())
      {
        afterLast = true;
        return false;
      }
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
    row++;
    return true;
  }

  /** Closes the result; the cursor is closed by the statement that owns it, else here. */
  @Override
  public void close() throws SQLException
  {
    if (closed) return;
    closed = true;
    if (statement != null)
    {
      statement.resultSetClosed(this);
      return;
    }
    try
    {
      cursor.close();
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
  }

  @Override
  public boolean isClosed() throws SQLException
  {
    return closed;
  }

  @Override
  public boolean wasNull() throws SQLException
  {
    return wasNull;
  }

  @Override
  public Statement getStatement() throws SQLException
  {
    return statement;
  }

  private ColumnInfo[] columns() throws SQLException
  {
    if (columns == null)
    {
      try
      {
        columns = cursor.getColumns();
      }
      catch (Exception e)
      {
        throw SqlExceptions.toSqlException(e);
      }
    }
    return columns;
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException
  {
    checkOpen();
    return connection.createClassFactory().createResultSetMetaData(columns());
  }

  @Override
  public int findColumn(String columnLabel) throws SQLException
  {
    checkOpen();
    ColumnInfo[] columns = columns();
    for (int i = 0; i < columns.length; i++)
    {
      if (columns[i].getColumnName() != null && columns[i].getColumnName().equalsIgnoreCase(columnLabel)) return i + 1;
    }
    throw SqlExceptions.newSqlException("The column '" + columnLabel + "' is not in the result set.");
  }

  private void checkOpen() throws SQLException
  {
    if (closed) throw SqlExceptions.newSqlException("The result set is closed.");
  }

  // The value of the column on the current row, as the cursor gives it for the JDBC type.
  private Object value(int columnIndex, int sqlType) throws SQLException
  {
    checkOpen();
    if (row == 0 || afterLast) throw SqlExceptions.newSqlException("The result set is not on a row.");
    int count;
    try
    {
      count = cursor.getColumnCount();
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
    if (columnIndex < 1 || columnIndex > count)
    {
      throw SqlExceptions.newSqlException("The column index " + columnIndex + " is out of range.");
    }
    Object value;
    try
    {
      value = sqlType == Types.JAVA_OBJECT ? cursor.getValue(columnIndex - 1) : cursor.getValueAs(columnIndex - 1, sqlType);
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
    wasNull = value == null;
    return value;
  }

  private static SQLException cannotConvert(Object value, String type)
  {
    return SqlExceptions.newSqlException("Cannot convert the value '" + value + "' to " + type + ".");
  }

  private static BigDecimal toBigDecimal(Object value) throws SQLException
  {
    if (value instanceof BigDecimal) return (BigDecimal) value;
    if (value instanceof Boolean) return ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
    try
    {
      if (value instanceof Number || value instanceof String) return new BigDecimal(value.toString().trim());
    }
    catch (NumberFormatException e)
    {
      // falls through to the error below
    }
    throw cannotConvert(value, "a number");
  }

  private Number number(int columnIndex, int sqlType) throws SQLException
  {
    Object value = value(columnIndex, sqlType);
    if (value == null) return 0;
    return value instanceof Number ? (Number) value : toBigDecimal(value);
  }

  @Override
  public String getString(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex, Types.VARCHAR);
    return value == null ? null : value.toString();
  }

  @Override
  public boolean getBoolean(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex, Types.BOOLEAN);
    if (value == null) return false;
    if (value instanceof Boolean) return (Boolean) value;
    if (value instanceof Number) return toBigDecimal(value).signum() != 0;
    String text = value.toString().trim();
    if (text.equalsIgnoreCase("true") || text.equals("1")) return true;
    if (text.equalsIgnoreCase("false") || text.equals("0")) return false;
    throw cannotConvert(value, "a boolean");
  }

  @Override
  public byte getByte(int columnIndex) throws SQLException
  {
    return number(columnIndex, Types.TINYINT).byteValue();
  }

  @Override
  public short getShort(int columnIndex) throws SQLException
  {
    return number(columnIndex, Types.SMALLINT).shortValue();
  }

  @Override
  public int getInt(int columnIndex) throws SQLException
  {
    return number(columnIndex, Types.INTEGER).intValue();
  }

  @Override
  public long getLong(int columnIndex) throws SQLException
  {
    return number(columnIndex, Types.BIGINT).longValue();
  }

  @Override
  public float getFloat(int columnIndex) throws SQLException
  {
    return number(columnIndex, Types.REAL).floatValue();
  }

  @Override
  public double getDouble(int columnIndex) throws SQLException
  {
    return number(columnIndex, Types.DOUBLE).doubleValue();
  }

  @Override
  public BigDecimal getBigDecimal(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex, Types.DECIMAL);
    return value == null ? null : toBigDecimal(value);
  }

  @Override
  @Deprecated
  public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
  {
    BigDecimal value = getBigDecimal(columnIndex);
    return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
  }

  @Override
  public byte[] getBytes(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex, Types.VARBINARY);
    if (value == null || value instanceof byte[]) return (byte[]) value;
    if (value instanceof String) return ((String) value).getBytes(StandardCharsets.UTF_8);
    throw cannotConvert(value, "bytes");
  }

  @Override
  public Date getDate(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex, Types.DATE);
    if (value == null || value instanceof Date) return (Date) value;
    if (value instanceof LocalDate) return Date.valueOf((LocalDate) value);
    if (value instanceof LocalDateTime) return Date.valueOf(((LocalDateTime) value).toLocalDate());
    if (value instanceof OffsetDateTime) return new Date(((OffsetDateTime) value).toInstant().toEpochMilli());
    if (value instanceof java.util.Date) return new Date(((java.util.Date) value).getTime());
    if (value instanceof String)
    {
      try
      {
        String text = ((String) value).trim();
        return Date.valueOf(text.length() > 10 ? text.substring(0, 10) : text);
      }
      catch (IllegalArgumentException e)
      {
        // falls through to the error below
      }
    }
    throw cannotConvert(value, "a date");
  }

  @Override
  public Time getTime(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex, Types.TIME);
    if (value == null || value instanceof Time) return (Time) value;
    if (value instanceof LocalTime) return Time.valueOf((LocalTime) value);
    if (value instanceof LocalDateTime) return Time.valueOf(((LocalDateTime) value).toLocalTime());
    if (value instanceof OffsetDateTime) return new Time(((OffsetDateTime) value).toInstant().toEpochMilli());
    if (value instanceof java.util.Date) return new Time(((java.util.Date) value).getTime());
    if (value instanceof String)
    {
      try
      {
        return Time.valueOf(((String) value).trim());
      }
      catch (IllegalArgumentException e)
      {
        // falls through to the error below
      }
    }
    throw cannotConvert(value, "a time");
  }

  @Override
  public Timestamp getTimestamp(int columnIndex) throws SQLException
  {
    Object value = value(columnIndex, Types.TIMESTAMP);
    if (value == null || value instanceof Timestamp) return (Timestamp) value;
    if (value instanceof LocalDateTime) return Timestamp.valueOf((LocalDateTime) value);
    if (value instanceof LocalDate) return Timestamp.valueOf(((LocalDate) value).atStartOfDay());
    if (value instanceof OffsetDateTime) return Timestamp.from(((OffsetDateTime) value).toInstant());
    if (value instanceof java.util.Date) return new Timestamp(((java.util.Date) value).getTime());
    if (value instanceof String)
    {
      try
      {
        String text = ((String) value).trim();
        return text.length() == 10 ? Timestamp.valueOf(text + " 00:00:00") : Timestamp.valueOf(text);
      }
      catch (IllegalArgumentException e)
      {
        // falls through to the error below
      }
    }
    throw cannotConvert(value, "a timestamp");
  }

  /** The value as the Calendar-less getter reads it; the calendar is not applied. */
  @Override
  public Date getDate(int columnIndex, Calendar cal) throws SQLException
  {
    return getDate(columnIndex);
  }

  @Override
  public Time getTime(int columnIndex, Calendar cal) throws SQLException
  {
    return getTime(columnIndex);
  }

  @Override
  public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
  {
    return getTimestamp(columnIndex);
  }

  @Override
  public Object getObject(int columnIndex) throws SQLException
  {
    return value(columnIndex, Types.JAVA_OBJECT);
  }

  @Override
  public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
  {
    if (map != null && !map.isEmpty()) throw new SQLFeatureNotSupportedException("Type maps are not supported.");
    return getObject(columnIndex);
  }

  @Override
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
  {
    Object value;
    if (type == String.class) value = getString(columnIndex);
    else if (type == Integer.class) value = getInt(columnIndex);
    else if (type == Long.class) value = getLong(columnIndex);
    else if (type == Short.class) value = getShort(columnIndex);
    else if (type == Byte.class) value = getByte(columnIndex);
    else if (type == Double.class) value = getDouble(columnIndex);
    else if (type == Float.class) value = getFloat(columnIndex);
    else if (type == Boolean.class) value = getBoolean(columnIndex);
    else if (type == BigDecimal.class) value = getBigDecimal(columnIndex);
    else if (type == byte[].class) value = getBytes(columnIndex);
    else if (type == Date.class) value = getDate(columnIndex);
    else if (type == Time.class) value = getTime(columnIndex);
    else if (type == Timestamp.class) value = getTimestamp(columnIndex);
    else if (type == LocalDate.class) { Date d = getDate(columnIndex); value = d == null ? null : d.toLocalDate(); }
    else if (type == LocalTime.class) { Time t = getTime(columnIndex); value = t == null ? null : t.toLocalTime(); }
    else if (type == LocalDateTime.class) { Timestamp t = getTimestamp(columnIndex); value = t == null ? null : t.toLocalDateTime(); }
    else
    {
      value = getObject(columnIndex);
      if (value != null && !type.isInstance(value)) throw cannotConvert(value, type.getName());
    }
    return wasNull ? null : type.cast(value);
  }

  @Override
  public String getNString(int columnIndex) throws SQLException
  {
    return getString(columnIndex);
  }

  @Override
  public Reader getCharacterStream(int columnIndex) throws SQLException
  {
    String value = getString(columnIndex);
    return value == null ? null : new StringReader(value);
  }

  @Override
  public Reader getNCharacterStream(int columnIndex) throws SQLException
  {
    return getCharacterStream(columnIndex);
  }

  @Override
  public InputStream getAsciiStream(int columnIndex) throws SQLException
  {
    String value = getString(columnIndex);
    return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
  }

  @Override
  public InputStream getBinaryStream(int columnIndex) throws SQLException
  {
    byte[] value = getBytes(columnIndex);
    return value == null ? null : new ByteArrayInputStream(value);
  }

  @Override
  @Deprecated
  public InputStream getUnicodeStream(int columnIndex) throws SQLException
  {
    throw notSupported("getUnicodeStream");
  }

  @Override
  public Ref getRef(int columnIndex) throws SQLException
  {
    throw notSupported("getRef");
  }

  @Override
  public Blob getBlob(int columnIndex) throws SQLException
  {
    throw notSupported("getBlob");
  }

  @Override
  public Clob getClob(int columnIndex) throws SQLException
  {
    throw notSupported("getClob");
  }

  @Override
  public NClob getNClob(int columnIndex) throws SQLException
  {
    throw notSupported("getNClob");
  }

  @Override
  public Array getArray(int columnIndex) throws SQLException
  {
    throw notSupported("getArray");
  }

  @Override
  public URL getURL(int columnIndex) throws SQLException
  {
    throw notSupported("getURL");
  }

  @Override
  public RowId getRowId(int columnIndex) throws SQLException
  {
    throw notSupported("getRowId");
  }

  @Override
  public SQLXML getSQLXML(int columnIndex) throws SQLException
  {
    throw notSupported("getSQLXML");
  }

  public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
  public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
  public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
  public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
  public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
  public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
  public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
  public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
  public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
  @Deprecated
  public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
  public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
  public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
  public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
  public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
  public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel), cal); }
  public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel), cal); }
  public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel), cal); }
  public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
  public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(columnLabel), map); }
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }
  public String getNString(String columnLabel) throws SQLException { return getNString(findColumn(columnLabel)); }
  public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
  public Reader getNCharacterStream(String columnLabel) throws SQLException { return getNCharacterStream(findColumn(columnLabel)); }
  public InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }
  public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }
  @Deprecated
  public InputStream getUnicodeStream(String columnLabel) throws SQLException { return getUnicodeStream(findColumn(columnLabel)); }
  public Ref getRef(String columnLabel) throws SQLException { return getRef(findColumn(columnLabel)); }
  public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }
  public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }
  public NClob getNClob(String columnLabel) throws SQLException { return getNClob(findColumn(columnLabel)); }
  public Array getArray(String columnLabel) throws SQLException { return getArray(findColumn(columnLabel)); }
  public URL getURL(String columnLabel) throws SQLException { return getURL(findColumn(columnLabel)); }
  public RowId getRowId(String columnLabel) throws SQLException { return getRowId(findColumn(columnLabel)); }
  public SQLXML getSQLXML(String columnLabel) throws SQLException { return getSQLXML(findColumn(columnLabel)); }

  private static SQLException notSupported(String feature)
  {
    return new SQLFeatureNotSupportedException(feature + " is not supported.");
  }

  private static SQLException forwardOnly()
  {
    return new SQLFeatureNotSupportedException("The result set is forward-only.");
  }

  private static SQLException readOnly()
  {
    return new SQLFeatureNotSupportedException("The result set is read-only.");
  }

  @Override
  public int getRow() throws SQLException
  {
    checkOpen();
    return afterLast ? 0 : row;
  }

  @Override
  public boolean isBeforeFirst() throws SQLException
  {
    checkOpen();
    return row == 0 && !afterLast;
  }

  @Override
  public boolean isAfterLast() throws SQLException
  {
    checkOpen();
    return afterLast && row > 0;
  }

  @Override
  public boolean isFirst() throws SQLException
  {
    checkOpen();
    return row == 1 && !afterLast;
  }

  @Override
  public boolean isLast() throws SQLException
  {
    throw notSupported("isLast");
  }

  public void beforeFirst() throws SQLException { throw forwardOnly(); }
  public void afterLast() throws SQLException { throw forwardOnly(); }
  public boolean first() throws SQLException { throw forwardOnly(); }
  public boolean last() throws SQLException { throw forwardOnly(); }
  public boolean absolute(int row) throws SQLException { throw forwardOnly(); }
  public boolean relative(int rows) throws SQLException { throw forwardOnly(); }
  public boolean previous() throws SQLException { throw forwardOnly(); }

  @Override
  public void setFetchDirection(int direction) throws SQLException
  {
    if (direction != ResultSet.FETCH_FORWARD) throw forwardOnly();
  }

  @Override
  public int getFetchDirection() throws SQLException
  {
    return ResultSet.FETCH_FORWARD;
  }

  @Override
  public void setFetchSize(int rows) throws SQLException
  {
  }

  @Override
  public int getFetchSize() throws SQLException
  {
    return 0;
  }

  @Override
  public int getType() throws SQLException
  {
    return ResultSet.TYPE_FORWARD_ONLY;
  }

  @Override
  public int getConcurrency() throws SQLException
  {
    return ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public int getHoldability() throws SQLException
  {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  @Override
  public SQLWarning getWarnings() throws SQLException
  {
    return null;
  }

  @Override
  public void clearWarnings() throws SQLException
  {
  }

  @Override
  public String getCursorName() throws SQLException
  {
    throw notSupported("getCursorName");
  }

  public boolean rowUpdated() throws SQLException { return false; }
  public boolean rowInserted() throws SQLException { return false; }
  public boolean rowDeleted() throws SQLException { return false; }
  public void insertRow() throws SQLException { throw readOnly(); }
  public void updateRow() throws SQLException { throw readOnly(); }
  public void deleteRow() throws SQLException { throw readOnly(); }
  public void refreshRow() throws SQLException { throw readOnly(); }
  public void cancelRowUpdates() throws SQLException { throw readOnly(); }
  public void moveToInsertRow() throws SQLException { throw readOnly(); }
  public void moveToCurrentRow() throws SQLException { throw readOnly(); }
  public void updateNull(int columnIndex) throws SQLException { throw readOnly(); }
  public void updateBoolean(int columnIndex, boolean x1) throws SQLException { throw readOnly(); }
  public void updateByte(int columnIndex, byte x1) throws SQLException { throw readOnly(); }
  public void updateShort(int columnIndex, short x1) throws SQLException { throw readOnly(); }
  public void updateInt(int columnIndex, int x1) throws SQLException { throw readOnly(); }
  public void updateLong(int columnIndex, long x1) throws SQLException { throw readOnly(); }
  public void updateFloat(int columnIndex, float x1) throws SQLException { throw readOnly(); }
  public void updateDouble(int columnIndex, double x1) throws SQLException { throw readOnly(); }
  public void updateBigDecimal(int columnIndex, BigDecimal x1) throws SQLException { throw readOnly(); }
  public void updateString(int columnIndex, String x1) throws SQLException { throw readOnly(); }
  public void updateBytes(int columnIndex, byte[] x1) throws SQLException { throw readOnly(); }
  public void updateDate(int columnIndex, Date x1) throws SQLException { throw readOnly(); }
  public void updateTime(int columnIndex, Time x1) throws SQLException { throw readOnly(); }
  public void updateTimestamp(int columnIndex, Timestamp x1) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(int columnIndex, InputStream x1, int x2) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(int columnIndex, InputStream x1, int x2) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(int columnIndex, Reader x1, int x2) throws SQLException { throw readOnly(); }
  public void updateObject(int columnIndex, Object x1, int x2) throws SQLException { throw readOnly(); }
  public void updateObject(int columnIndex, Object x1) throws SQLException { throw readOnly(); }
  public void updateNull(String columnLabel) throws SQLException { throw readOnly(); }
  public void updateBoolean(String columnLabel, boolean x1) throws SQLException { throw readOnly(); }
  public void updateByte(String columnLabel, byte x1) throws SQLException { throw readOnly(); }
  public void updateShort(String columnLabel, short x1) throws SQLException { throw readOnly(); }
  public void updateInt(String columnLabel, int x1) throws SQLException { throw readOnly(); }
  public void updateLong(String columnLabel, long x1) throws SQLException { throw readOnly(); }
  public void updateFloat(String columnLabel, float x1) throws SQLException { throw readOnly(); }
  public void updateDouble(String columnLabel, double x1) throws SQLException { throw readOnly(); }
  public void updateBigDecimal(String columnLabel, BigDecimal x1) throws SQLException { throw readOnly(); }
  public void updateString(String columnLabel, String x1) throws SQLException { throw readOnly(); }
  public void updateBytes(String columnLabel, byte[] x1) throws SQLException { throw readOnly(); }
  public void updateDate(String columnLabel, Date x1) throws SQLException { throw readOnly(); }
  public void updateTime(String columnLabel, Time x1) throws SQLException { throw readOnly(); }
  public void updateTimestamp(String columnLabel, Timestamp x1) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(String columnLabel, InputStream x1, int x2) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(String columnLabel, InputStream x1, int x2) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(String columnLabel, Reader x1, int x2) throws SQLException { throw readOnly(); }
  public void updateObject(String columnLabel, Object x1, int x2) throws SQLException { throw readOnly(); }
  public void updateObject(String columnLabel, Object x1) throws SQLException { throw readOnly(); }
  public void updateRef(int columnIndex, Ref x1) throws SQLException { throw readOnly(); }
  public void updateRef(String columnLabel, Ref x1) throws SQLException { throw readOnly(); }
  public void updateBlob(int columnIndex, Blob x1) throws SQLException { throw readOnly(); }
  public void updateBlob(String columnLabel, Blob x1) throws SQLException { throw readOnly(); }
  public void updateClob(int columnIndex, Clob x1) throws SQLException { throw readOnly(); }
  public void updateClob(String columnLabel, Clob x1) throws SQLException { throw readOnly(); }
  public void updateArray(int columnIndex, Array x1) throws SQLException { throw readOnly(); }
  public void updateArray(String columnLabel, Array x1) throws SQLException { throw readOnly(); }
  public void updateRowId(int columnIndex, RowId x1) throws SQLException { throw readOnly(); }
  public void updateRowId(String columnLabel, RowId x1) throws SQLException { throw readOnly(); }
  public void updateNString(int columnIndex, String x1) throws SQLException { throw readOnly(); }
  public void updateNString(String columnLabel, String x1) throws SQLException { throw readOnly(); }
  public void updateNClob(int columnIndex, NClob x1) throws SQLException { throw readOnly(); }
  public void updateNClob(String columnLabel, NClob x1) throws SQLException { throw readOnly(); }
  public void updateSQLXML(int columnIndex, SQLXML x1) throws SQLException { throw readOnly(); }
  public void updateSQLXML(String columnLabel, SQLXML x1) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(int columnIndex, Reader x1, long x2) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(String columnLabel, Reader x1, long x2) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(int columnIndex, InputStream x1, long x2) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(int columnIndex, InputStream x1, long x2) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(int columnIndex, Reader x1, long x2) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(String columnLabel, InputStream x1, long x2) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(String columnLabel, InputStream x1, long x2) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(String columnLabel, Reader x1, long x2) throws SQLException { throw readOnly(); }
  public void updateBlob(int columnIndex, InputStream x1, long x2) throws SQLException { throw readOnly(); }
  public void updateBlob(String columnLabel, InputStream x1, long x2) throws SQLException { throw readOnly(); }
  public void updateClob(int columnIndex, Reader x1, long x2) throws SQLException { throw readOnly(); }
  public void updateClob(String columnLabel, Reader x1, long x2) throws SQLException { throw readOnly(); }
  public void updateNClob(int columnIndex, Reader x1, long x2) throws SQLException { throw readOnly(); }
  public void updateNClob(String columnLabel, Reader x1, long x2) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(int columnIndex, Reader x1) throws SQLException { throw readOnly(); }
  public void updateNCharacterStream(String columnLabel, Reader x1) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(int columnIndex, InputStream x1) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(int columnIndex, InputStream x1) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(int columnIndex, Reader x1) throws SQLException { throw readOnly(); }
  public void updateAsciiStream(String columnLabel, InputStream x1) throws SQLException { throw readOnly(); }
  public void updateBinaryStream(String columnLabel, InputStream x1) throws SQLException { throw readOnly(); }
  public void updateCharacterStream(String columnLabel, Reader x1) throws SQLException { throw readOnly(); }
  public void updateBlob(int columnIndex, InputStream x1) throws SQLException { throw readOnly(); }
  public void updateBlob(String columnLabel, InputStream x1) throws SQLException { throw readOnly(); }
  public void updateClob(int columnIndex, Reader x1) throws SQLException { throw readOnly(); }
  public void updateClob(String columnLabel, Reader x1) throws SQLException { throw readOnly(); }
  public void updateNClob(int columnIndex, Reader x1) throws SQLException { throw readOnly(); }
  public void updateNClob(String columnLabel, Reader x1) throws SQLException { throw readOnly(); }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this)) return iface.cast(this);
    throw SqlExceptions.newSqlException("The result set is not a " + iface.getName() + ".");
  }
}
