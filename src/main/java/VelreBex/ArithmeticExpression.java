package VelreBex;

/**
 * left op right, made from a call's arguments: an operand that is itself an operator goes in parentheses.
 */
public class ArithmeticExpression extends OperatorExpression
{
  public ArithmeticExpression(ArithmeticOperator operator, Expression left, Expression right)
  {
    super(operator.symbol, grouped(left), grouped(right));
  }

  static Expression grouped(Expression e)
  {
    return e instanceof OperatorExpression ? new ExpressionGroup(new Expression[] { e }) : e;
  }
}
