package VelreBex;

import java.util.Map;

/**
 * A rule that rewrites a query for a source that supports a clause only in part. rewrite gives the rewritten
 * query, or null when the rule does not apply; remapSelectItems splits a select list between a subquery (the
 * source's part, each item under a generated alias) and the query over it, an aggregate through the map of
 * which aggregate re-aggregates its partial results.
 */
abstract class QueryRewriteRule
{
  static final String ALIAS = "HPC0123456789";

  protected final QueryRewriter rewriter;

  protected QueryRewriteRule(QueryRewriter rewriter)
  {
    this.rewriter = rewriter;
  }

  public abstract boolean isPushdownSupported();

  protected ExprNode2 rewrite(QueryRewriter rewriter, RewriteContext unit) throws Exception
  {
    return null;
  }

  // The column of the subquery under the alias, for the query over it.
  static ColumnExpr outer(TableRef subquery, String alias)
  {
    return new ColumnExpr(subquery.getAlias(), alias, null);
  }

  // The item to the subquery under a generated alias; the column it gives, with the item's own alias, to the query over it.
  static FunctionCall split(FunctionCall item, TableRef subquery, ExprList<FunctionCall> subqueryItems, Map<String, String> aggregates)
  {
    String alias = ALIAS + subqueryItems.size();
    FunctionCall part = (FunctionCall) item.clone();
    part.setAlias(alias);
    subqueryItems.add(part);
    ExprList<Expression> args = new ExprList<Expression>();
    args.add(outer(subquery, alias));
    String again = aggregates == null || item.getName() == null ? null : aggregates.get(item.getName().toUpperCase());
    FunctionCall top = item instanceof NamedFunctionCall && again != null ? new NamedFunctionCall(again, args) : outer(subquery, alias);
    top.setAlias(item.hasAlias() ? item.getAlias() : alias);
    return top;
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  protected static boolean remapSelectItems(QueryRewriter rewriter, ExprList items, TableRef subquery, ExprList aggregateItems,
      ExprList subqueryItems, Map<String, String> aggregates, ExprList projection)
  {
    for (Object o : items)
    {
      FunctionCall item = (FunctionCall) o;
      boolean aggregate = item instanceof NamedFunctionCall && item.getName() != null && aggregates != null
          && aggregates.containsKey(item.getName().toUpperCase());
      if (aggregates != null && !aggregate && !(item instanceof ColumnExpr) && !item.isConstant()) return false;
      FunctionCall top = split(item, subquery, subqueryItems, aggregates);
      top.setAlias(((FunctionCall) subqueryItems.get(subqueryItems.size() - 1)).getAlias());
      aggregateItems.add(top);
    }
    return true;
  }
}
