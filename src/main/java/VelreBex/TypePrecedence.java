package VelreBex;

import java.sql.Types;

/** The T-SQL data type precedence, over java.sql.Types codes: a mixed expression takes the highest. */
final class TypePrecedence
{
  // From the highest down; a type not listed ranks below them all.
  private static final int[] ORDER = { Types.TIMESTAMP_WITH_TIMEZONE, -155, Types.TIMESTAMP, Types.DATE, Types.TIME,
      Types.DOUBLE, Types.FLOAT, Types.REAL, Types.DECIMAL, Types.NUMERIC, Types.BIGINT, Types.INTEGER, Types.SMALLINT,
      Types.TINYINT, Types.BIT, Types.BOOLEAN, Types.LONGNVARCHAR, Types.LONGVARCHAR, Types.LONGVARBINARY, -11,
      Types.NVARCHAR, Types.NCHAR, Types.VARCHAR, Types.CHAR, Types.VARBINARY, Types.BINARY };

  private TypePrecedence() {}

  private static int rank(int sqlType)
  {
    for (int i = 0; i < ORDER.length; i++)
      if (ORDER[i] == sqlType) return ORDER.length - i;
    return 0;
  }

  /** Whether the candidate type ranks above the current one. */
  static boolean isHigher(int current, int candidate) { return rank(candidate) > rank(current); }
}
