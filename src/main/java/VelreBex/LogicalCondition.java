package VelreBex;

/**
 * left AND right, left OR right.
 */
public class LogicalCondition extends Condition implements LogicalExpression
{
  private final String operator;
  private final Expression left;
  private final Expression right;

  public LogicalCondition(String operator, Expression left, Expression right)
  {
    this.operator = operator.toUpperCase().intern();
    this.left = left;
    this.right = right;
  }

  public String getOperator() { return operator; }

  public Expression getLeft() { return left; }

  public Expression getRight() { return right; }

  @Override
  public boolean isConstant() { return left.isConstant() && right.isConstant(); }

  @Override
  public Bounds evaluateConstant()
  {
    Bounds a = left.evaluateConstant(), b = right.evaluateConstant();
    if (a.getType() != DataType.BOOLEAN || b.getType() != DataType.BOOLEAN) return Bounds.empty();
    boolean r = operator.equals("AND") ? a.asBoolean(false) && b.asBoolean(false) : a.asBoolean(false) || b.asBoolean(false);
    return new Bounds(DataType.BOOLEAN, r ? "TRUE" : "FALSE");
  }
}
