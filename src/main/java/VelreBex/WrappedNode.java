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

  // The most rows the whole gives: its row limit, -1 when none.
  public int maxRows() { return getLimit(); }

  // The rows each side must give for the whole's page: its offset and limit together, -1 without a limit.
  public int pageSize() { return getLimit() < 0 ? -1 : Math.max(getOffset(), 0) + getLimit(); }

  @Override
  public TableRef getTable() { return left.getTable(); }
}
