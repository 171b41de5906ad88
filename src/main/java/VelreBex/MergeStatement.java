package VelreBex;

/**
 * MERGE [TOP (n)] INTO target [AS alias] USING source ON condition, then its WHEN clauses and OUTPUT items.
 */
public class MergeStatement extends SelectStatement
{
  Expression top;
  TableRef using;
  Condition on;
  final ExprList<When> whens = new ExprList<When>();
  final ExprList<FunctionCall> output = new ExprList<FunctionCall>();

  /**
   * WHEN [NOT] MATCHED [BY TARGET|SOURCE] [AND condition] THEN UPDATE SET pairs | DELETE | INSERT [(columns)]
   * VALUES (row) | INSERT DEFAULT VALUES.
   */
  static class When
  {
    boolean matched;
    String by;
    Condition and;
    String action;
    final ExprList<FunctionCall> assignments = new ExprList<FunctionCall>();
    final ExprList<ColumnExpr> columns = new ExprList<ColumnExpr>();
    ExprList<Expression> values;
  }

  public MergeStatement(String text)
  {
    super(text, StatementKind.MERGE);
  }

  public TableRef getUsing() { return using; }

  public Condition getOn() { return on; }
}
