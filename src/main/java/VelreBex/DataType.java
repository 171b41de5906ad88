package VelreBex;

/**
 * The type of a literal value in a statement; UNKNOWN is text written as it is (a type name, a date part).
 */
public enum DataType implements ValueType
{
  NULL, NUMBER, STRING, DATETIME, BOOLEAN, UNKNOWN;

  /** The java.sql.Types code a value of this type is bound with. */
  public int getSqlType()
  {
    switch (this)
    {
      case NULL: return java.sql.Types.NULL;
      case NUMBER: return java.sql.Types.NUMERIC;
      case STRING: return java.sql.Types.VARCHAR;
      case DATETIME: return java.sql.Types.TIMESTAMP;
      case BOOLEAN: return java.sql.Types.BOOLEAN;
      default: return java.sql.Types.OTHER;
    }
  }
}
