package VelreBex;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class of the public CallableStatement: a prepared call of a stored procedure ({call p(?, ?)},
 * {? = call p(?)}, CALL p, EXEC p ...). Its parameters are set by index as for a prepared statement; the data
 * connection sends them as an RPC by the procedure's parameters. After the call the procedure's result sets come
 * first, then its output parameters (the procedure's parameters of column type 2 or 4, at the position of their
 * marker, or by name) and the return value (the first marker of {? = call ...}).
 */
public abstract class AbstractCallableStatement extends AbstractPreparedStatement implements CallableStatement
{
  private static final Pattern RETURN_VALUE = Pattern.compile("^\\s*\\{\\s*\\?\\s*=\\s*(call\\b.*)$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

  private final AbstractConnection connection;
  // The text the call goes as: without the return value's "? =", which is no parameter of the procedure.
  private final String call;
  private final boolean returnsValue;
  private final Map<Integer, Integer> outTypes = new HashMap<Integer, Integer>();
  private final Map<String, Integer> outTypesByName = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
  private ResultSet lastValue;

  public AbstractCallableStatement(String sql, AbstractConnection connection, int kind, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
  {
    super(sql, connection, kind, NO_GENERATED_KEYS, resultSetType, resultSetConcurrency, resultSetHoldability);
    this.connection = connection;
    Matcher m = RETURN_VALUE.matcher(sql);
    this.returnsValue = m.matches();
    this.call = returnsValue ? "{" + m.group(1) : sql;
  }

  // The parameters the procedure is called with: each marker after the return value's, by position (no name).
  private ParameterList arguments()
  {
    ParameterList arguments = new ParameterList();
    ParameterList parameters = getParameters();
    for (int i = returnsValue ? 1 : 0; i < parameters.size(); i++)
    {
      arguments.add(new Parameter("", parameters.get(i).getType(), parameters.get(i).getValue()));
    }
    return arguments;
  }

  @Override
  public boolean execute() throws SQLException
  {
    lastValue = null;
    return execute(call, arguments(), null);
  }

  @Override
  public ResultSet executeQuery() throws SQLException
  {
    lastValue = null;
    return executeQuery(call, arguments());
  }

  @Override
  public int executeUpdate() throws SQLException
  {
    lastValue = null;
    return executeUpdate(call, arguments(), null);
  }

  @Override
  public void addBatch() throws SQLException
  {
    addBatch(call, arguments());
  }

  // ---- output parameters --------------------------------------------------------------------

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
  {
    checkOpen();
    if (parameterIndex < 1 || parameterIndex > getParameters().size())
    {
      throw SqlExceptions.newSqlException("The parameter index " + parameterIndex + " is out of range (1 to " + getParameters().size() + ").");
    }
    outTypes.put(parameterIndex, sqlType);
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
  {
    registerOutParameter(parameterIndex, sqlType);
  }

  @Override
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
  {
    registerOutParameter(parameterIndex, sqlType);
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException
  {
    checkOpen();
    outTypesByName.put(withoutAt(parameterName), sqlType);
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
  {
    registerOutParameter(parameterName, sqlType);
  }

  @Override
  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
  {
    registerOutParameter(parameterName, sqlType);
  }

  private static String withoutAt(String name)
  {
    return name != null && name.startsWith("@") ? name.substring(1) : name;
  }

  // The output of the last call.
  private OutputResult output() throws SQLException
  {
    checkOpen();
    Cursor cursor = getCursor();
    if (!(cursor instanceof OutputResult))
    {
      throw SqlExceptions.newSqlException("The statement has no output parameters: it has not called a procedure.");
    }
    return (OutputResult) cursor;
  }

  // The value of the parameter at the index (from 1), as a row of one column of the type registered (else the
  // procedure's), positioned to be read.
  private ResultSet out(int parameterIndex) throws SQLException
  {
    OutputResult output = output();
    if (parameterIndex < 1 || parameterIndex > getParameters().size())
    {
      throw SqlExceptions.newSqlException("The parameter index " + parameterIndex + " is out of range (1 to " + getParameters().size() + ").");
    }
    Integer registered = outTypes.get(parameterIndex);
    try
    {
      if (returnsValue && parameterIndex == 1)
      {
        int type = registered == null ? Types.INTEGER : registered;
        return row("@RETURN_VALUE", type, output.getReturnValue(type));
      }
      // The procedure's parameter at the marker's position among the call's arguments (literals too), read as the call is sent;
      // the marker's value is an object of its own, found by identity
      Object marker = new Object();
      ParameterList markers = new ParameterList();
      for (int i = returnsValue ? 1 : 0; i < getParameters().size(); i++) markers.add(new Parameter("", Types.NULL, i == parameterIndex - 1 ? marker : null));
      ParameterList arguments = ProcedureCallParser.arguments(new SqlText(call), markers);
      int position = 0;
      while (arguments.get(position).getValue() != marker) position++;
      for (PrivilegeInfo parameter : output.getPrivileges())
      {
        if (parameter.ordinal == position)
        {
          int type = registered == null ? parameter.getDataType() : registered;
          return row(parameter.getName(), type, output.getOutputParameter(parameter.getName(), type));
        }
      }
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
    throw SqlExceptions.newSqlException("The parameter " + parameterIndex + " is not an output parameter of the procedure.");
  }

  // The value of the output parameter of the name (with or without its @).
  private ResultSet out(String parameterName) throws SQLException
  {
    OutputResult output = output();
    String name = withoutAt(parameterName);
    Integer registered = outTypesByName.get(name);
    try
    {
      for (PrivilegeInfo parameter : output.getPrivileges())
      {
        if (name != null && name.equalsIgnoreCase(withoutAt(parameter.getName())))
        {
          int type = registered == null ? parameter.getDataType() : registered;
          return row(parameter.getName(), type, output.getOutputParameter(parameter.getName(), type));
        }
      }
    }
    catch (Exception e)
    {
      throw SqlExceptions.toSqlException(e);
    }
    throw SqlExceptions.newSqlException("The procedure has no output parameter named " + parameterName + ".");
  }

  private ResultSet row(String name, int type, Object value) throws SQLException
  {
    ColumnInfo column = new ColumnInfo(0, null, null, null, name, type, SqlTypeNames.getTypeName(type), 0, 0,
        false, false, false, true, true, false, false, null, null, null);
    ArrayList<Object[]> rows = new ArrayList<Object[]>();
    rows.add(new Object[] { value });
    AbstractResultSet row = connection.createClassFactory().createResultSet(new UpdateResult(new ColumnInfo[] { column }, rows, -1, TypeResolver.DEFAULT), connection);
    row.next();
    lastValue = row;
    return row;
  }

  @Override
  public boolean wasNull() throws SQLException
  {
    checkOpen();
    return lastValue != null && lastValue.wasNull();
  }

  @Override
  public String getString(int parameterIndex) throws SQLException { return out(parameterIndex).getString(1); }
  @Override
  public boolean getBoolean(int parameterIndex) throws SQLException { return out(parameterIndex).getBoolean(1); }
  @Override
  public byte getByte(int parameterIndex) throws SQLException { return out(parameterIndex).getByte(1); }
  @Override
  public short getShort(int parameterIndex) throws SQLException { return out(parameterIndex).getShort(1); }
  @Override
  public int getInt(int parameterIndex) throws SQLException { return out(parameterIndex).getInt(1); }
  @Override
  public long getLong(int parameterIndex) throws SQLException { return out(parameterIndex).getLong(1); }
  @Override
  public float getFloat(int parameterIndex) throws SQLException { return out(parameterIndex).getFloat(1); }
  @Override
  public double getDouble(int parameterIndex) throws SQLException { return out(parameterIndex).getDouble(1); }
  @Override
  @Deprecated
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException { return out(parameterIndex).getBigDecimal(1, scale); }
  @Override
  public byte[] getBytes(int parameterIndex) throws SQLException { return out(parameterIndex).getBytes(1); }
  @Override
  public Date getDate(int parameterIndex) throws SQLException { return out(parameterIndex).getDate(1); }
  @Override
  public Time getTime(int parameterIndex) throws SQLException { return out(parameterIndex).getTime(1); }
  @Override
  public Timestamp getTimestamp(int parameterIndex) throws SQLException { return out(parameterIndex).getTimestamp(1); }
  @Override
  public Object getObject(int parameterIndex) throws SQLException { return out(parameterIndex).getObject(1); }
  @Override
  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException { return out(parameterIndex).getBigDecimal(1); }
  @Override
  public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException { return out(parameterIndex).getObject(1, map); }
  @Override
  public Ref getRef(int parameterIndex) throws SQLException { return out(parameterIndex).getRef(1); }
  @Override
  public Blob getBlob(int parameterIndex) throws SQLException { return out(parameterIndex).getBlob(1); }
  @Override
  public Clob getClob(int parameterIndex) throws SQLException { return out(parameterIndex).getClob(1); }
  @Override
  public Array getArray(int parameterIndex) throws SQLException { return out(parameterIndex).getArray(1); }
  @Override
  public Date getDate(int parameterIndex, Calendar cal) throws SQLException { return out(parameterIndex).getDate(1, cal); }
  @Override
  public Time getTime(int parameterIndex, Calendar cal) throws SQLException { return out(parameterIndex).getTime(1, cal); }
  @Override
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException { return out(parameterIndex).getTimestamp(1, cal); }
  @Override
  public URL getURL(int parameterIndex) throws SQLException { return out(parameterIndex).getURL(1); }
  @Override
  public RowId getRowId(int parameterIndex) throws SQLException { return out(parameterIndex).getRowId(1); }
  @Override
  public NClob getNClob(int parameterIndex) throws SQLException { return out(parameterIndex).getNClob(1); }
  @Override
  public SQLXML getSQLXML(int parameterIndex) throws SQLException { return out(parameterIndex).getSQLXML(1); }
  @Override
  public String getNString(int parameterIndex) throws SQLException { return out(parameterIndex).getNString(1); }
  @Override
  public Reader getNCharacterStream(int parameterIndex) throws SQLException { return out(parameterIndex).getNCharacterStream(1); }
  @Override
  public Reader getCharacterStream(int parameterIndex) throws SQLException { return out(parameterIndex).getCharacterStream(1); }
  @Override
  public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException { return out(parameterIndex).getObject(1, type); }

  @Override
  public String getString(String parameterName) throws SQLException { return out(parameterName).getString(1); }
  @Override
  public boolean getBoolean(String parameterName) throws SQLException { return out(parameterName).getBoolean(1); }
  @Override
  public byte getByte(String parameterName) throws SQLException { return out(parameterName).getByte(1); }
  @Override
  public short getShort(String parameterName) throws SQLException { return out(parameterName).getShort(1); }
  @Override
  public int getInt(String parameterName) throws SQLException { return out(parameterName).getInt(1); }
  @Override
  public long getLong(String parameterName) throws SQLException { return out(parameterName).getLong(1); }
  @Override
  public float getFloat(String parameterName) throws SQLException { return out(parameterName).getFloat(1); }
  @Override
  public double getDouble(String parameterName) throws SQLException { return out(parameterName).getDouble(1); }
  @Override
  public byte[] getBytes(String parameterName) throws SQLException { return out(parameterName).getBytes(1); }
  @Override
  public Date getDate(String parameterName) throws SQLException { return out(parameterName).getDate(1); }
  @Override
  public Time getTime(String parameterName) throws SQLException { return out(parameterName).getTime(1); }
  @Override
  public Timestamp getTimestamp(String parameterName) throws SQLException { return out(parameterName).getTimestamp(1); }
  @Override
  public Object getObject(String parameterName) throws SQLException { return out(parameterName).getObject(1); }
  @Override
  public BigDecimal getBigDecimal(String parameterName) throws SQLException { return out(parameterName).getBigDecimal(1); }
  @Override
  public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { return out(parameterName).getObject(1, map); }
  @Override
  public Ref getRef(String parameterName) throws SQLException { return out(parameterName).getRef(1); }
  @Override
  public Blob getBlob(String parameterName) throws SQLException { return out(parameterName).getBlob(1); }
  @Override
  public Clob getClob(String parameterName) throws SQLException { return out(parameterName).getClob(1); }
  @Override
  public Array getArray(String parameterName) throws SQLException { return out(parameterName).getArray(1); }
  @Override
  public Date getDate(String parameterName, Calendar cal) throws SQLException { return out(parameterName).getDate(1, cal); }
  @Override
  public Time getTime(String parameterName, Calendar cal) throws SQLException { return out(parameterName).getTime(1, cal); }
  @Override
  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException { return out(parameterName).getTimestamp(1, cal); }
  @Override
  public URL getURL(String parameterName) throws SQLException { return out(parameterName).getURL(1); }
  @Override
  public RowId getRowId(String parameterName) throws SQLException { return out(parameterName).getRowId(1); }
  @Override
  public NClob getNClob(String parameterName) throws SQLException { return out(parameterName).getNClob(1); }
  @Override
  public SQLXML getSQLXML(String parameterName) throws SQLException { return out(parameterName).getSQLXML(1); }
  @Override
  public String getNString(String parameterName) throws SQLException { return out(parameterName).getNString(1); }
  @Override
  public Reader getNCharacterStream(String parameterName) throws SQLException { return out(parameterName).getNCharacterStream(1); }
  @Override
  public Reader getCharacterStream(String parameterName) throws SQLException { return out(parameterName).getCharacterStream(1); }
  @Override
  public <T> T getObject(String parameterName, Class<T> type) throws SQLException { return out(parameterName).getObject(1, type); }

  // ---- parameters by name: the markers are set by index ------------------------------------

  private static SQLException byName()
  {
    return new SQLFeatureNotSupportedException("Parameters are set by index; setting them by name is not supported.");
  }

  @Override
  public void setURL(String parameterName, URL val) throws SQLException { throw byName(); }
  @Override
  public void setNull(String parameterName, int sqlType) throws SQLException { throw byName(); }
  @Override
  public void setBoolean(String parameterName, boolean x) throws SQLException { throw byName(); }
  @Override
  public void setByte(String parameterName, byte x) throws SQLException { throw byName(); }
  @Override
  public void setShort(String parameterName, short x) throws SQLException { throw byName(); }
  @Override
  public void setInt(String parameterName, int x) throws SQLException { throw byName(); }
  @Override
  public void setLong(String parameterName, long x) throws SQLException { throw byName(); }
  @Override
  public void setFloat(String parameterName, float x) throws SQLException { throw byName(); }
  @Override
  public void setDouble(String parameterName, double x) throws SQLException { throw byName(); }
  @Override
  public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException { throw byName(); }
  @Override
  public void setString(String parameterName, String x) throws SQLException { throw byName(); }
  @Override
  public void setBytes(String parameterName, byte[] x) throws SQLException { throw byName(); }
  @Override
  public void setDate(String parameterName, Date x) throws SQLException { throw byName(); }
  @Override
  public void setTime(String parameterName, Time x) throws SQLException { throw byName(); }
  @Override
  public void setTimestamp(String parameterName, Timestamp x) throws SQLException { throw byName(); }
  @Override
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException { throw byName(); }
  @Override
  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException { throw byName(); }
  @Override
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw byName(); }
  @Override
  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw byName(); }
  @Override
  public void setObject(String parameterName, Object x) throws SQLException { throw byName(); }
  @Override
  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { throw byName(); }
  @Override
  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException { throw byName(); }
  @Override
  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException { throw byName(); }
  @Override
  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException { throw byName(); }
  @Override
  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw byName(); }
  @Override
  public void setRowId(String parameterName, RowId x) throws SQLException { throw byName(); }
  @Override
  public void setNString(String parameterName, String value) throws SQLException { throw byName(); }
  @Override
  public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException { throw byName(); }
  @Override
  public void setNClob(String parameterName, NClob value) throws SQLException { throw byName(); }
  @Override
  public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw byName(); }
  @Override
  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw byName(); }
  @Override
  public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw byName(); }
  @Override
  public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw byName(); }
  @Override
  public void setBlob(String parameterName, Blob x) throws SQLException { throw byName(); }
  @Override
  public void setClob(String parameterName, Clob x) throws SQLException { throw byName(); }
  @Override
  public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException { throw byName(); }
  @Override
  public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException { throw byName(); }
  @Override
  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw byName(); }
  @Override
  public void setAsciiStream(String parameterName, InputStream x) throws SQLException { throw byName(); }
  @Override
  public void setBinaryStream(String parameterName, InputStream x) throws SQLException { throw byName(); }
  @Override
  public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw byName(); }
  @Override
  public void setNCharacterStream(String parameterName, Reader value) throws SQLException { throw byName(); }
  @Override
  public void setClob(String parameterName, Reader reader) throws SQLException { throw byName(); }
  @Override
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw byName(); }
  @Override
  public void setNClob(String parameterName, Reader reader) throws SQLException { throw byName(); }
}
