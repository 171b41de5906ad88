package VelreBex;

/**
 * left operator right: =, <>, <, >, <=, >=, [NOT] LIKE (options: the ESCAPE character), [NOT] IN (right: a list
 * or a query), [NOT] BETWEEN (right: a group of the two bounds), IS [NOT] (right: NULL); modifier is ANY, ALL or
 * SOME before a query. With the operator PREDICT TRUE the side that is not a literal is a predicate of its own.
 */
public class Comparison extends Condition implements ComparisonExpression
{
  private final Expression left;
  private final String modifier;
  private final String operator;
  private final Expression right;
  private final Expression options;

  public Comparison(Expression left, String modifier, String operator, Expression right, Expression options)
  {
    this.left = left;
    this.modifier = modifier;
    this.operator = operator;
    this.right = right;
    this.options = options;
  }

  public Expression getLeft() { return left; }

  public Expression getRight() { return right; }

  public String getModifier() { return modifier; }

  public String getOperator() { return operator; }

  public Expression getOptions() { return options; }

  @Override
  public boolean isConstant() { return left.isConstant() && right != null && right.isConstant() && modifier == null; }

  // A comparison of two constant numbers or strings.
  @Override
  public Bounds evaluateConstant()
  {
    if (!isConstant()) return Bounds.empty();
    Object a = left.evaluateConstant().getValue(), b = right.evaluateConstant().getValue();
    if (a == null || b == null) return Bounds.empty();
    int c;
    try { c = Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString())); }
    catch (NumberFormatException e) { c = a.toString().compareTo(b.toString()); }
    boolean r;
    if (operator.equals("=")) r = c == 0;
    else if (operator.equals("<>") || operator.equals("!=")) r = c != 0;
    else if (operator.equals("<")) r = c < 0;
    else if (operator.equals(">")) r = c > 0;
    else if (operator.equals("<=")) r = c <= 0;
    else if (operator.equals(">=")) r = c >= 0;
    else return Bounds.empty();
    return new Bounds(DataType.BOOLEAN, r ? "TRUE" : "FALSE");
  }
}
