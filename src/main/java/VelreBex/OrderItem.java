package VelreBex;

/**
 * An ORDER BY item: the expression, its direction, NULLS FIRST/LAST (null: not written) and where it stands in
 * the text. Callers name the last two nullsOrder and collation too.
 */
public class OrderItem
{
  private final Expression expression;
  private final SortDirection direction;
  private final Object nulls;
  private final Object position;

  public OrderItem(Expression expression, SortDirection direction, Object nulls, Object position)
  {
    this.expression = expression;
    this.direction = direction;
    this.nulls = nulls;
    this.position = position;
  }

  public Expression getExpression() { return expression; }

  public SortDirection getDirection() { return direction; }

  public Object getNulls() { return nulls; }

  public Object getNullsOrder() { return nulls; }

  public Object getPosition() { return position; }

  public Object getCollation() { return position; }
}
