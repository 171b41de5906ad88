package VelreBex;

/**
 * One SELECT query spec, with its WHERE condition.
 */
public class UnaryNode extends ExprNode2
{
  Expression where;

  public UnaryNode(String text)
  {
    super(text);
  }

  public Expression getWhere() { return where; }
}
