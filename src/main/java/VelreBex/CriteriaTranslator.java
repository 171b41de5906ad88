package VelreBex;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The translation pass a statement goes through before it is written as T-SQL: a call a function handler takes
 * (MOD(a, b)) becomes the handler's operator, knowing the clause it stands in; a condition col = R on a relative
 * date-range literal R (TOMORROW, LAST_N_QUARTERS(n)) becomes the half-open range col >= start AND col < end.
 */
class CriteriaTranslator extends QueryVisitor
{
  private static final List<FunctionHandler> HANDLERS = Arrays.<FunctionHandler>asList(new ModulusFunctionHandler());
  private static final List<Function<ExpressionContext, RelativeDateRange>> RANGES =
      Arrays.<Function<ExpressionContext, RelativeDateRange>>asList(LastQuartersRange::new, TomorrowRange::new);
  private static final DateFormatter DATE_FORMAT = new DateFormatter("yyyy-MM-dd HH:mm:ss");

  @Override
  protected ExpressionNode visitNode(ExpressionNode node) throws Exception
  {
    TranslationContext context = new TranslationContext(clause);
    for (FunctionHandler handler : HANDLERS)
      if (handler.matchesOperator(node, context)) return (ExpressionNode) handler.buildModulus(node, context);
    return node;
  }

  @Override
  protected Condition visitCondition(Condition c) throws Exception
  {
    RelativeDateRange range = c instanceof Comparison && ((Comparison) c).getOperator().equals("=")
        ? rangeOf(((Comparison) c).getRight()) : null;
    if (range == null) return super.visitCondition(c);
    Expression column = visitExpression(((Comparison) c).getLeft());
    LogicalCondition r = new LogicalCondition("AND", new Comparison(column, null, ">=", range.getStart(), null),
        new Comparison(column, null, "<", range.getEnd(), null));
    r.parenthesized = c.parenthesized;
    return r;
  }

  // The range a literal names (a bare name, or a call with its argument), else null.
  private static RelativeDateRange rangeOf(Expression e)
  {
    boolean named = e instanceof NamedFunctionCall
        || e instanceof ColumnExpr && ((ColumnExpr) e).getQualifier() == null && !((ColumnExpr) e).isQuoted();
    if (!named) return null;
    FunctionCall literal = (FunctionCall) e;
    for (Function<ExpressionContext, RelativeDateRange> kind : RANGES)
      if (kind.apply(new ExpressionContext(new ExprList<Expression>(), DATE_FORMAT)).getName().equalsIgnoreCase(literal.getName()))
        return kind.apply(new ExpressionContext(literal.getArguments(), DATE_FORMAT));
    return null;
  }
}
