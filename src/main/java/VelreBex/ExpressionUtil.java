package VelreBex;

/**
 * Tests on statement expressions.
 */
final class ExpressionUtil
{
  // Whether the expression is a ? parameter marker.
  static boolean isParameter(Expression e)
  {
    return e instanceof BoundsWrapper && ((BoundsWrapper) e).isParameter();
  }
}
