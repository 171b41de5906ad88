package VelreBex;

/**
 * The window of a call: OVER (PARTITION BY ... ORDER BY ... frame), the frame kept as written.
 */
public class WindowSpec
{
  final ExprList<Expression> partitionBy = new ExprList<Expression>();
  final ExprList<OrderItem> orderBy = new ExprList<OrderItem>();
  String frame;

  public ExprList<Expression> getPartitionBy() { return partitionBy; }

  public ExprList<OrderItem> getOrderBy() { return orderBy; }
}
