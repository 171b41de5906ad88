package VelreBex;

/**
 * Expressions in parentheses, separated by commas: (a), an IN list, or grouped arguments.
 */
public class ExpressionGroup extends Expression implements ValueListExpression
{
  private final ExprList<Expression> items;

  public ExpressionGroup(Expression[] items)
  {
    this.items = new ExprList<Expression>(java.util.Arrays.asList(items));
  }

  public ExprList<Expression> getItems() { return items; }

  @Override
  public boolean isConstant() { return items.size() == 1 && items.get(0).isConstant(); }

  @Override
  public Bounds evaluateConstant() { return items.size() == 1 ? items.get(0).evaluateConstant() : Bounds.empty(); }
}
