package VelreBex;

/**
 * The kind of a join; APPLY kinds are T-SQL's CROSS APPLY and OUTER APPLY.
 */
public enum JoinType
{
  INNER("INNER JOIN"), LEFT("LEFT OUTER JOIN"), RIGHT("RIGHT OUTER JOIN"), FULL("FULL OUTER JOIN"), CROSS("CROSS JOIN"),
  CROSS_APPLY("CROSS APPLY"), OUTER_APPLY("OUTER APPLY");

  final String sql;

  JoinType(String sql)
  {
    this.sql = sql;
  }
}
