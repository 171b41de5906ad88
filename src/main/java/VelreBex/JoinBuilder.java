package VelreBex;

/**
 * Builds a join of two FROM items; a join that must have ON and was given no condition joins on 1 = 1 (the
 * WHERE clause stays where it is).
 */
final class JoinBuilder
{
  private JoinBuilder()
  {
  }

  static TableRef join(TableRef left, TableRef right, JoinType type, boolean natural, boolean lateral, Condition on)
  {
    if (on == null && type != JoinType.CROSS && type != JoinType.CROSS_APPLY && type != JoinType.OUTER_APPLY)
      on = new Comparison(new BoundsWrapper(DataType.NUMBER, "1"), null, "=", new BoundsWrapper(DataType.NUMBER, "1"), null);
    return TableRef.join(left, type, right, on);
  }
}
