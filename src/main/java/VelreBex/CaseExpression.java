package VelreBex;

/**
 * CASE [operand] WHEN w THEN t ... [ELSE e] END.
 */
public class CaseExpression extends FunctionCall
{
  Expression operand;
  Expression elseValue;
  final ExprList<Expression> whens = new ExprList<Expression>();
  final ExprList<Expression> thens = new ExprList<Expression>();

  public CaseExpression()
  {
    super("CASE", (ExprList<Expression>) null);
  }

  public Expression getOperand() { return operand; }

  public ExprList<Expression> getWhens() { return whens; }

  public ExprList<Expression> getThens() { return thens; }

  public Expression getElse() { return elseValue; }
}
