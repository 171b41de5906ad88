package VelreBex;

/**
 * left UNION [ALL] | EXCEPT | INTERSECT right; ORDER BY and the row limit apply to the whole.
 */
public class WrappedNode extends ExprNode2
{
  private ExprNode2 left;
  private ExprNode2 right;
  private final String operator;

  public WrappedNode(ExprNode2 left, String operator, ExprNode2 right, String text)
  {
    super(text);
    this.left = left;
    this.operator = operator;
    this.right = right;
    this.columns = left.getColumns();
  }

  public ExprNode2 getLeft() { return left; }

  public ExprNode2 getRight() { return right; }

  public ExprNode2 getFirst() { return left; }

  public ExprNode2 getSecond() { return right; }

  public void setLeft(ExprNode2 left) { this.left = left; }

  public void setRight(ExprNode2 right) { this.right = right; }

  public String getOperator() { return operator; }

  @Override
  public TableRef getTable() { return left.getTable(); }
}
