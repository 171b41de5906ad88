package VelreBex;

import java.util.Map;

/**
 * A condition of a query split by a rule, over the subquery: each column and aggregate in it refers to the
 * subquery column that gives it, the subquery being given one where it has none.
 */
final class ConditionRemapper
{
  private ConditionRemapper()
  {
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  static SearchCondition remap(QueryRewriter rewriter, SearchCondition condition, final TableRef subquery,
      ExprList aggregateItems, final ExprList subqueryItems, final Map<String, String> aggregates, ExprList projection)
  {
    return (SearchCondition) ExpressionRewriter.rewrite(condition, null, new ExpressionMatcher()
    {
      public boolean matches(Expression expr, Expression parent)
      {
        return expr instanceof ColumnExpr || expr instanceof NamedFunctionCall && aggregates != null
            && aggregates.containsKey(((FunctionCall) expr).getName().toUpperCase());
      }

      public Expression rewrite(Expression expr, Expression parent)
      {
        try { return column(expr, subquery, subqueryItems, aggregates); }
        catch (Exception e) { return expr; }
      }
    });
  }

  // The subquery column that gives the expression: one of its items that equals it, or one added for it.
  @SuppressWarnings({ "rawtypes", "unchecked" })
  static Expression column(Expression e, TableRef subquery, ExprList subqueryItems, Map<String, String> aggregates) throws Exception
  {
    SettingsHolder writer = SettingsHolder.getInstance();
    String key = writer.keyOf(e);
    for (Object o : subqueryItems)
    {
      FunctionCall item = (FunctionCall) o;
      FunctionCall bare = (FunctionCall) item.clone();
      bare.setAlias(null);
      if (writer.keyOf(bare).equals(key) || key.equalsIgnoreCase(String.valueOf(item.getAlias()))) return QueryRewriteRule.outer(subquery, item.getAlias());
    }
    if (!(e instanceof FunctionCall)) return e;
    FunctionCall top = QueryRewriteRule.split((FunctionCall) e, subquery, subqueryItems, aggregates);
    top.setAlias(null);
    return top;
  }
}
