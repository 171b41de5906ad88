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
   * @param FunctionCall the function call to translate
   * @return the translated expression
   * @throws Exception if the translation fails
   */
  @Override
  public Expression translate(FunctionCall FunctionCall) throws Exception {
    ExprList Arguments = ((NamedFunctionCall) FunctionCall).getArguments();
    if (Arguments.size() == 0) {
      ExprList Parameter = new ExprList(2);
      Parameter.add(new NamedFunctionCall("GETDATE", Arguments));
      Parameter.add(new BoundsWrapper(DataType.UNKNOWN, "date"));
      return new NamedFunctionCall("CAST", FunctionCall.getLocation(), Parameter);
    }
    return super.translate(FunctionCall);
  }
}
