package VelreBex;

/**
 * A relative date-range literal (TOMORROW, LAST_N_QUARTERS(n)): the half-open range [getStart(), getEnd()) it
 * stands for, as DATETIME literals in the context's date format; count is the literal's argument (0 without).
 */
abstract class RelativeDateRange
{
  protected final ExpressionContext context;
  protected int count;

  protected RelativeDateRange(ExpressionContext context)
  {
    this.context = context;
    this.count = context.getCount();
  }

  public abstract String getName();

  public abstract BoundsWrapper getStart();

  public abstract BoundsWrapper getEnd();
}
