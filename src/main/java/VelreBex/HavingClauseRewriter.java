/*
 * Rewrites column references in a query's select list and HAVING clause so they point at what the
 * select list defines. The constructor splits the select columns into plain or subexpression
 * columns and named function calls. At the top scope, visitExpression resolves COLUMNS references
 * against the first group and turns HAVING references that match an aggregate's alias into a copy
 * of that aggregate. visitList and visitOrderItem apply this to list elements and ORDER BY items,
 * building new objects only when something changed.
 */
package VelreBex;

class HavingClauseRewriter extends QueryVisitor
{
  /**
   * When true, column references are left as they are; only the alias-to-aggregate substitution in
   * HAVING still happens.
   */
  private final boolean preserveColumns;
  private ExprList<FunctionCall> columnExprs;
  private ExprList<NamedFunctionCall> havingAggregates;
  private BatchItem query;
  
  HavingClauseRewriter(BatchItem query, boolean preserveColumns)
  {
    this.preserveColumns = preserveColumns;
    this.query = query;
    collectExpressions();
  }
  
  private void collectExpressions()
  {
    columnExprs = new ExprList();
    havingAggregates = new ExprList();
    // Select columns of any other type are ignored and can never be matched later.
    for (FunctionCall expr : query.getSelect().getColumns()) {
      if ((expr instanceof ColumnExpr))
      {
        columnExprs.add(expr);
      }
      else if ((expr instanceof NamedFunctionCall))
      {
        havingAggregates.add((NamedFunctionCall)expr);
      }
      else if ((expr instanceof SubExpression))
      {
        columnExprs.add(expr);
      }
    }
  }
  
  private boolean shouldRewriteColumns() { return !preserveColumns; }
  
  @Override
  protected FunctionCall visitExpression(FunctionCall expr) throws Exception
  {
    // Expressions inside a nested scope whose clause is not NONE are returned unchanged.
    if ((scopes.empty()) || (scopes.peek().clause == ClauseType.NONE)) {
      if ((expr instanceof ColumnExpr)) {
        if (clause == ClauseType.COLUMNS) {
          if (shouldRewriteColumns()) {
            expr = ExprResolver.resolve(expr, columnExprs);
          }
        }
        else if (clause == ClauseType.HAVING) {
          boolean foundMatchingAlias = false;
          
          NamedFunctionCall matchingAggregate = null;
          
          if ((expr instanceof ColumnExpr)) {
            for (NamedFunctionCall havingAggregate : havingAggregates) {
              // The first aggregate whose alias equals the reference's name under
              // StringUtil.namesEqual wins. For example, with SELECT COUNT(x) AS c ... HAVING c >
              // 1, the reference c becomes COUNT(x).
              if ((havingAggregate.hasAlias()) && (StringUtil.namesEqual(havingAggregate.getAlias(), expr.getName())))
              {
                foundMatchingAlias = true;
                matchingAggregate = havingAggregate;
                break;
              }
            }
          }
          if (foundMatchingAlias) {
            // A fresh call is built only from the aggregate's name, arguments and options, so its
            // alias is not carried into HAVING.
            expr = new NamedFunctionCall(matchingAggregate.getName(), matchingAggregate.getArgs(), matchingAggregate.getOptions());
          }
          else if (shouldRewriteColumns()) {
            expr = ExprResolver.resolve(expr, columnExprs);
            if (expr.hasAlias()) {
              // The resolved column may carry its select-list alias, which would be invalid inside
              // the HAVING expression, so it is removed.
              expr = stripAlias(expr);
            }
          } } } } return expr;
  }
  
  @Override
  protected OrderItem visitOrderItem(OrderItem orderItem) throws Exception
  {
    if ((clause == ClauseType.ORDERBY) && ((orderItem.getExpression() instanceof FunctionCall)))
    {
      FunctionCall original = (FunctionCall)orderItem.getExpression();
      FunctionCall rewritten = visitExpression(original);
      // Compared by identity: only a different object from visitExpression yields a new OrderItem,
      // which keeps the direction, nulls setting and position.
      if (original != rewritten) {
        orderItem = new OrderItem(rewritten, orderItem.getDirection(), orderItem.getNulls(), orderItem.getPosition());
      }
    }
    return orderItem;
  }
  
  @Override
  protected <T> ExprList<T> visitList(ExprList<T> list) throws Exception
  {
    ExprList ret = new ExprList();
    boolean changed = false;
    for (Object o : list)
    {
      if ((o instanceof FunctionCall))
      {
        FunctionCall expr = (FunctionCall)o;
        FunctionCall rewritten = visitExpression(expr);
        if (rewritten != expr) {
          changed = true;
        }
        ret.add(rewritten);
      }
      else if ((o instanceof OrderItem))
      {
        OrderItem orderItem = (OrderItem)o;
        OrderItem rewritten = visitOrderItem(orderItem);
        if (rewritten != orderItem)
        {
          // A null result from visitOrderItem drops the item from the list but still counts as a
          // change.
          if (rewritten != null) {
            ret.add(rewritten);
          }
          changed = true;
        }
        else
        {
          ret.add(o);
        }
      }
      else
      {
        ret.add(o);
      }
    }
    // Returning the original list when nothing changed lets callers detect a no-op by reference.
    return changed ? ret : list;
  }
  
  /**
   * Only ColumnExpr and SubExpression are rebuilt without an alias; any other aliased expression
   * comes back unchanged.
   */
  private static FunctionCall stripAlias(FunctionCall expr) {
    FunctionCall ret = expr;
    if (expr.hasAlias()) {
      if ((expr instanceof ColumnExpr)) {
        ColumnExpr column = (ColumnExpr)expr;
        ret = new ColumnExpr(column.getQualifier(), column.getName(), column.getType());
      } else if ((expr instanceof SubExpression)) {
        SubExpression sub = (SubExpression)expr;
        ret = new SubExpression((BoundsWrapper)sub.getInner());
      }
    }
    return ret;
  }
}
