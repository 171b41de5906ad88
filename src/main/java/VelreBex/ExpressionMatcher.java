package VelreBex;

/**
 * Picks the nodes ExpressionRewriter.rewrite replaces, and gives their replacements.
 */
interface ExpressionMatcher
{
  boolean matches(Expression expr, Expression parent);

  Expression rewrite(Expression expr, Expression parent);
}
