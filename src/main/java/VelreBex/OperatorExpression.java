package VelreBex;

/**
 * An arithmetic, string or bitwise operator: left op right, or op operand for a sign or ~.
 */
public class OperatorExpression extends FunctionCall
{
  public OperatorExpression(String operator, Expression left, Expression right)
  {
    super(operator, (ExprList<Expression>) null);
    if (left != null) getArguments().add(left);
    getArguments().add(right);
  }

  public boolean isUnary() { return getArguments().size() == 1; }
}
