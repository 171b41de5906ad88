package VelreBex;

/**
 * A comparison (Comparison) as the column value collector reads it: left operator right.
 */
interface ComparisonExpression
{
  Expression getLeft();

  Expression getRight();

  String getOperator();
}
