package VelreBex;

/**
 * Rewrites CURTIME() called without arguments as CAST(GETDATE() AS time).
 */
class CurTimeRewriter extends FunctionMapper
{
  //////////////////////////////////////////////////////////////////
  // Instance members
  //////////////////////////////////////////////////////////////////

  private String sourceFunction;

  /**
   * If the function call has no arguments, it is replaced by a cast of GETDATE() to time;
   * otherwise the base mapping applies.
   *
   * @param node  the function call node.
   *
   * @return  the rewritten expression.
   *
   * @throws Exception if the mapping fails.
   */
  @Override
  public Expression map(ExpressionNode node) throws Exception
  {
    ExprList list = ((FunctionCall) node).getArguments();
    if (list.size() == 0)
    {
      ExprList children = new ExprList<>(2);
      children.add(new FunctionCall("GETDATE", list));
      children.add(new BoundsWrapper(DataType.UNKNOWN, "time"));
      return new FunctionCall("CAST", node.getLocation(), children);
    }
    else
    {
      return super.map(node);
    }
  }

  //////////////////////////////////////////////////////////////////
  // Instance methods
  //////////////////////////////////////////////////////////////////

  /**
   * Construct the mapper. The source function is "CURTIME".
   */
  public CurTimeRewriter()
  {
    sourceFunction = "CURTIME";
    functionName = sourceFunction;
  }
}
