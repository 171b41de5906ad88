package VelreBex;

/**
 * A column that range predicates bound, with the range its values are known to lie in when it has one: an
 * expression, or the values from a lower to an upper bound (a null bound leaves that side open).
 */
class SelectColumn implements ComparableValue
{
  private final String name;
  private final boolean ranged;
  private final ExprNode rangeExpression;
  private final Bounds lowerBound;
  private final Bounds upperBound;

  SelectColumn(String name, boolean ranged, ExprNode rangeExpression, Bounds lowerBound, Bounds upperBound)
  {
    this.name = name;
    this.ranged = ranged;
    this.rangeExpression = rangeExpression;
    this.lowerBound = lowerBound;
    this.upperBound = upperBound;
  }

  public String getName() { return name; }

  public boolean hasRange() { return ranged; }

  public ExprNode getRangeExpression() { return rangeExpression; }

  // Open on both sides: every value.
  public boolean isFullRange() { return lowerBound == null && upperBound == null; }

  public Bounds getLowerBound() { return lowerBound; }

  public Bounds getUpperBound() { return upperBound; }

  // Columns are ordered by name, without regard to case.
  @Override
  public int compareWith(ComparableValue other, Event context)
  {
    return StringUtil2.compare(name, ((SelectColumn) other).name);
  }
}
