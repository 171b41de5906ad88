package VelreBex;

/**
 * INSERT, UPSERT, UPDATE or DELETE: the target table (with TOP), INSERT's columns and VALUES rows or source
 * query (DEFAULT VALUES when neither), UPDATE's SET pairs (a call named by the column, the value its argument,
 * a compound operator such as += in its options), the OUTPUT items, the FROM list and WHERE.
 */
public class ChangeStatement extends SelectStatement
{
  Expression top;
  boolean percent;
  final ExprList<ColumnExpr> columns = new ExprList<ColumnExpr>();
  final ExprList<ExprList<Expression>> rows = new ExprList<ExprList<Expression>>();
  final ExprList<FunctionCall> output = new ExprList<FunctionCall>();
  TableRef outputInto;
  ExprList<TableRef> from = new ExprList<TableRef>();
  // UPSERT's target's primary key columns, which its MERGE joins on (null until looked up).
  ExprList<String> keys;

  public ChangeStatement(String text, StatementKind kind)
  {
    super(text, kind);
  }

  public TableRef getTarget() { return table; }

  public ExprList<ExprList<Expression>> getRows() { return rows; }

  public ExprList<TableRef> getFrom() { return from; }
}
