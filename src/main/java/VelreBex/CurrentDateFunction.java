package VelreBex;

class CurrentDateFunction extends FunctionMapper {
  private String functionName = "CURRENT_DATE";

  /**
   * Creates a CurrentDateFunction Object that is used to translate the CURRENT_DATE( ) function
   * 
   */
  public CurrentDateFunction() {
    name = functionName;
  }

  /**
   * Translates CURRENT_DATE() without arguments into CAST(GETDATE() AS date).
   * 
   * @param call the function call to translate
   * @return the translated expression
   * @throws Exception if the translation fails
   */
  @Override
  public Expression translate(FunctionCall call) throws Exception {
    // Only a NamedFunctionCall is accepted. Any other FunctionCall fails this cast with a
    // ClassCastException.
    ExprList args = ((NamedFunctionCall) call).getArguments();
    if (args.size() == 0) {
      ExprList castArgs = new ExprList(2);
      // The empty argument list is reused for the inner GETDATE call, which makes it GETDATE().
      castArgs.add(new NamedFunctionCall("GETDATE", args));
      castArgs.add(new BoundsWrapper(DataType.UNKNOWN, "date"));
      return new NamedFunctionCall("CAST", call.getLocation(), castArgs);
    }
    // A call with one or more arguments is not rewritten and goes to the base translation.
    return super.translate(call);
  }
}
