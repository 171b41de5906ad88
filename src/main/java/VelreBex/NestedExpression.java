package VelreBex;

/**
 * An expression that wraps another (SubExpression).
 */
interface NestedExpression
{
  Expression getInner();
}
