package VelreBex;

import java.sql.Types;

/**
 * The Java class that a value of a JDBC type is read as.
 */
public class JavaTypeMapper
{
  public static String getClassName(int sqlType)
  {
    switch (sqlType)
    {
      case Types.BIT:
      case Types.BOOLEAN: return Boolean.class.getName();
      case Types.TINYINT:
      case Types.SMALLINT:
      case Types.INTEGER: return Integer.class.getName();
      case Types.BIGINT: return Long.class.getName();
      case Types.REAL: return Float.class.getName();
      case Types.FLOAT:
      case Types.DOUBLE: return Double.class.getName();
      case Types.NUMERIC:
      case Types.DECIMAL: return java.math.BigDecimal.class.getName();
      case Types.DATE: return java.sql.Date.class.getName();
      case Types.TIME: return java.sql.Time.class.getName();
      case Types.TIMESTAMP: return java.sql.Timestamp.class.getName();
      case Types.BINARY:
      case Types.VARBINARY:
      case Types.LONGVARBINARY: return byte[].class.getName();
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.LONGNVARCHAR: return String.class.getName();
      default: return Object.class.getName();
    }
  }
}
