package VelreBex;

/**
 * Maps a call of the function it is named by to the T-SQL that stands for it when a statement is written back:
 * the writer looks the mapper up by the call's name, without regard to case, and writes what it gives instead of
 * the call. A mapper gives its form under one of the six methods below (the name is set under either field);
 * each method's default is the call unchanged.
 */
abstract class FunctionMapper
{
  protected String name;
  protected String functionName;

  public String getName()
  {
    return name != null ? name : functionName;
  }

  public Expression map(ExpressionNode node) throws Exception
  {
    return node;
  }

  public ExprNode map(FunctionCall call) throws Exception
  {
    return call;
  }

  public Expression translate(ExpressionNode node) throws Exception
  {
    return node;
  }

  public Expression translate(FunctionCall call) throws Exception
  {
    return call;
  }

  public Expression rewrite(ExpressionNode node) throws Exception
  {
    return node;
  }

  public ExprNode rewrite(FunctionCall call) throws Exception
  {
    return call;
  }

  // The call as this mapper writes it: what the first of its methods that does not give the call back gives.
  Expression apply(FunctionCall call) throws Exception
  {
    Object mapped = map((ExpressionNode) call);
    if (mapped == call) mapped = map(call);
    if (mapped == call) mapped = translate((ExpressionNode) call);
    if (mapped == call) mapped = translate(call);
    if (mapped == call) mapped = rewrite((ExpressionNode) call);
    if (mapped == call) mapped = rewrite(call);
    return (Expression) mapped;
  }
}
