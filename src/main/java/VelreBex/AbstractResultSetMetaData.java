package VelreBex;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Base class of the public ResultSetMetaData: the columns of a result, numbered from 1.
 */
public abstract class AbstractResultSetMetaData implements ResultSetMetaData
{
  private final ColumnInfo[] columns;

  public AbstractResultSetMetaData(ColumnInfo[] columns)
  {
    this.columns = columns == null ? new ColumnInfo[0] : columns;
  }

  private ColumnInfo column(int column) throws SQLException
  {
    if (column < 1 || column > columns.length)
    {
      throw SqlExceptions.newSqlException("The column index " + column + " is out of range.");
    }
    return columns[column - 1];
  }

  @Override
  public int getColumnCount() throws SQLException
  {
    return columns.length;
  }

  @Override
  public String getColumnName(int column) throws SQLException
  {
    return column(column).getColumnName();
  }

  @Override
  public String getColumnLabel(int column) throws SQLException
  {
    return column(column).getColumnName();
  }

  @Override
  public int getColumnType(int column) throws SQLException
  {
    return column(column).getDataType();
  }

  @Override
  public String getColumnTypeName(int column) throws SQLException
  {
    return column(column).getTypeName();
  }

  @Override
  public String getColumnClassName(int column) throws SQLException
  {
    return JavaTypeMapper.getClassName(column(column).getDataType());
  }

  @Override
  public int getPrecision(int column) throws SQLException
  {
    return column(column).getPrecision();
  }

  @Override
  public int getScale(int column) throws SQLException
  {
    return column(column).getScale();
  }

  @Override
  public int getColumnDisplaySize(int column) throws SQLException
  {
    return column(column).getPrecision();
  }

  @Override
  public int isNullable(int column) throws SQLException
  {
    return column(column).isNullable() ? columnNullable : columnNoNulls;
  }

  @Override
  public boolean isAutoIncrement(int column) throws SQLException
  {
    return column(column).isIdentity();
  }

  @Override
  public boolean isReadOnly(int column) throws SQLException
  {
    return column(column).isReadOnly();
  }

  @Override
  public boolean isWritable(int column) throws SQLException
  {
    return !column(column).isReadOnly();
  }

  @Override
  public boolean isDefinitelyWritable(int column) throws SQLException
  {
    return false;
  }

  @Override
  public boolean isCaseSensitive(int column) throws SQLException
  {
    return false;
  }

  @Override
  public boolean isSearchable(int column) throws SQLException
  {
    column(column);
    return true;
  }

  @Override
  public boolean isCurrency(int column) throws SQLException
  {
    String typeName = column(column).getTypeName();
    return "money".equalsIgnoreCase(typeName) || "smallmoney".equalsIgnoreCase(typeName);
  }

  @Override
  public boolean isSigned(int column) throws SQLException
  {
    switch (column(column).getDataType())
    {
      case Types.SMALLINT:
      case Types.INTEGER:
      case Types.BIGINT:
      case Types.REAL:
      case Types.FLOAT:
      case Types.DOUBLE:
      case Types.NUMERIC:
      case Types.DECIMAL: return true;
      default: return false;
    }
  }

  @Override
  public String getTableName(int column) throws SQLException
  {
    return column(column).getTableName();
  }

  @Override
  public String getSchemaName(int column) throws SQLException
  {
    return column(column).getSchemaName();
  }

  @Override
  public String getCatalogName(int column) throws SQLException
  {
    return column(column).getCatalogName();
  }

  @Override
  public boolean isWrapperFor(Class<?> iface) throws SQLException
  {
    return iface.isInstance(this);
  }

  @Override
  public <T> T unwrap(Class<T> iface) throws SQLException
  {
    if (iface.isInstance(this)) return iface.cast(this);
    throw SqlExceptions.newSqlException("The metadata is not a " + iface.getName() + ".");
  }
}
