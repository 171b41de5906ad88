package VelreBex;

/**
 * The PredictTrue rewrite of a condition slot: a bare value where a predicate belongs (the value PREDICT TRUE, or
 * an operand of AND, OR or NOT) becomes value = 1; T-SQL's predicate functions CONTAINS and FREETEXT stay.
 */
final class ExpressionRewriter
{
  private Expression result;

  public void rewrite(Expression e)
  {
    result = predicate(e);
  }

  public Expression getResult() { return result; }

  private static Expression predicate(Expression e)
  {
    Condition r;
    if (e instanceof LogicalCondition)
    {
      LogicalCondition l = (LogicalCondition) e;
      r = new LogicalCondition(l.getOperator(), predicate(l.getLeft()), predicate(l.getRight()));
    }
    else if (e instanceof NotExpression) r = new NotExpression(predicate(((NotExpression) e).getInner()));
    else if (e instanceof Comparison && "PREDICT TRUE".equals(((Comparison) e).getOperator()))
    {
      Comparison c = (Comparison) e;
      Expression value = c.getLeft() instanceof BoundsWrapper ? c.getRight() : c.getLeft();
      Expression truth = value == c.getLeft() ? c.getRight() : c.getLeft();
      if (isPredicateFunction(value)) return e;
      r = new Comparison(value, null, truth.getValue().asBoolean(true) ? "=" : "<>", new BoundsWrapper(DataType.NUMBER, "1"), null);
    }
    else if (e instanceof Condition) return e;
    else if (isPredicateFunction(e)) r = new Comparison(e, null, "PREDICT TRUE", new BoundsWrapper(DataType.BOOLEAN, "TRUE"), null);
    else r = new Comparison(e, null, "=", new BoundsWrapper(DataType.NUMBER, "1"), null);
    r.parenthesized = e instanceof Condition && ((Condition) e).parenthesized;
    r.position = e.position;
    return r;
  }

  private static boolean isPredicateFunction(Expression e)
  {
    return e instanceof NamedFunctionCall && (StringUtil.matchesName(((FunctionCall) e).getName(), "CONTAINS")
        || StringUtil.matchesName(((FunctionCall) e).getName(), "FREETEXT"));
  }
}
