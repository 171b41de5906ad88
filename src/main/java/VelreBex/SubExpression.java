package VelreBex;

/**
 * A select-list item that is not itself a column or call (a literal, a parameter, a subquery, a condition):
 * the expression inside, under the item's alias.
 */
public class SubExpression extends FunctionCall implements NestedExpression
{
  private final Expression inner;

  public SubExpression(Expression inner)
  {
    super(null, (ExprList<Expression>) null);
    this.inner = inner;
  }

  public Expression getInner() { return inner; }

  @Override
  public boolean isConstant() { return inner.isConstant(); }

  @Override
  public Bounds evaluateConstant() { return inner.evaluateConstant(); }
}
