package VelreBex;

/**
 * An expression that stands for a call, under the call's alias (none in a condition); an operator stays in
 * parentheses, where the call stood.
 */
public class AliasedExpression extends SubExpression
{
  public AliasedExpression(String alias, Expression expression)
  {
    super(ArithmeticExpression.grouped(expression));
    setAlias(alias);
  }
}
