package VelreBex;

import java.util.Map;

/**
 * ORDER BY of a query split by a rule: each item orders by the subquery column that gives it (a select item
 * that equals it, or a column the subquery is given for it).
 */
final class SortRemapper
{
  private SortRemapper()
  {
  }

  @SuppressWarnings({ "rawtypes", "unchecked" })
  static ExprList<OrderItem> remap(QueryRewriter rewriter, ExprList<OrderItem> orderBy, TableRef subquery,
      ExprList aggregateItems, ExprList subqueryItems, Map<String, String> aggregates, ExprList projection) throws Exception
  {
    ExprList<OrderItem> out = new ExprList<OrderItem>();
    for (OrderItem o : orderBy)
    {
      Expression e = ConditionRemapper.column(o.getExpression(), subquery, subqueryItems, aggregates);
      out.add(new OrderItem(e, o.getDirection(), o.getNulls(), o.getPosition()));
    }
    return out;
  }
}
