package VelreBex;

/**
 * Whether a query spec's FROM list is several items (a comma list) that the join rewrite folds into joins.
 */
final class JoinAnalyzer
{
  private JoinAnalyzer()
  {
  }

  static boolean needsRewrite(UnaryNode query)
  {
    return query.getTables().size() > 1;
  }
}
