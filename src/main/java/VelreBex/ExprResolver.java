package VelreBex;

/**
 * Resolves a column reference against select-list items: a reference to an item's alias becomes that item.
 */
final class ExprResolver
{
  private ExprResolver()
  {
  }

  static FunctionCall resolve(FunctionCall expr, ExprList<FunctionCall> items)
  {
    if (!(expr instanceof ColumnExpr) || expr.getQualifier() != null) return expr;
    for (FunctionCall item : items)
      if (item != expr && item.hasAlias() && StringUtil.namesEqual(item.getAlias(), expr.getName())) return item;
    return expr;
  }
}
