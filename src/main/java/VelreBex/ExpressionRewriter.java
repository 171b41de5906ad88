package VelreBex;

/**
 * Rewrites expressions. rewrite(expr, parent, matcher) replaces each node the matcher picks, outermost first.
 * The instance form is the PredictTrue rewrite of a condition slot: a bare value where a predicate belongs (the value PREDICT TRUE, or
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

  // The expression with the nodes the matcher picks replaced; the expression itself when none is.
  static Expression rewrite(Expression expr, Expression parent, ExpressionMatcher matcher)
  {
    if (expr == null) return null;
    if (matcher.matches(expr, parent)) return matcher.rewrite(expr, parent);
    if (expr instanceof FunctionCall && !(expr instanceof SubExpression))
    {
      ExprList<Expression> args = ((FunctionCall) expr).getArguments();
      ExprList<Expression> changed = null;
      for (int i = 0; i < args.size(); i++)
      {
        Expression a = rewrite(args.get(i), expr, matcher);
        if (a != args.get(i) && changed == null) changed = new ExprList<Expression>(args);
        if (changed != null) changed.set(i, a);
      }
      if (changed == null) return expr;
      FunctionCall copy = (FunctionCall) expr.clone();
      copy.getArguments().clear();
      copy.getArguments().addAll(changed);
      return copy;
    }
    Condition r = null;
    if (expr instanceof Comparison)
    {
      Comparison c = (Comparison) expr;
      Expression l = rewrite(c.getLeft(), expr, matcher), rt = rewrite(c.getRight(), expr, matcher);
      if (l != c.getLeft() || rt != c.getRight()) r = new Comparison(l, c.getModifier(), c.getOperator(), rt, c.getOptions());
    }
    else if (expr instanceof LogicalCondition)
    {
      LogicalCondition c = (LogicalCondition) expr;
      Expression l = rewrite(c.getLeft(), expr, matcher), rt = rewrite(c.getRight(), expr, matcher);
      if (l != c.getLeft() || rt != c.getRight()) r = new LogicalCondition(c.getOperator(), l, rt);
    }
    else if (expr instanceof NotExpression)
    {
      Expression in = ((NotExpression) expr).getInner(), in2 = rewrite(in, expr, matcher);
      if (in2 != in) r = new NotExpression(in2);
    }
    if (r == null) return expr;
    r.parenthesized = ((Condition) expr).parenthesized;
    return r;
  }
}
