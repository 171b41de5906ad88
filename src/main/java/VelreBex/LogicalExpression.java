package VelreBex;

/**
 * AND or OR of two conditions (LogicalCondition), as the column value collector reads it.
 */
interface LogicalExpression
{
  Expression getLeft();

  Expression getRight();

  // LogicalOperator.And or "OR" (interned, so they compare by ==).
  String getOperator();
}
