package VelreBex;

class TimestampDiffFunction extends DatePartFunctionMapper {
  private String functionName = "TIMESTAMPDIFF";

  /**
   * Creates a TimestampDiffFunction Object that is used to translate TIMESTAMPDIFF
   * 
   */
  public TimestampDiffFunction() {
    name = functionName;
  }

  /**
   * Translates TIMESTAMPDIFF with three arguments into DATEDIFF.
   * 
   * @param expr FunctionCall object
   * @return the translated expression
   * @throws Exception if the translation fails
   */
  @Override
  public Expression translate(FunctionCall expr) throws Exception {
    ExprList Arguments = ((NamedFunctionCall) expr).getArguments();
    if (Arguments.size() == 3) { // datepart , dateexpr1, dateexpr2
      // The first argument must be a NameReference, otherwise this cast throws. Its name is
      // converted by resolveDatePart.
      String datePartValue = super.resolveDatePart((NameReference) Arguments.get(0)); // resolve
                                                                                     // the date part
      ExprList parameters = new ExprList(3);
      // The resolved date part is passed as a BoundsWrapper with DataType.UNKNOWN, not as an
      // expression.
      parameters.add(new BoundsWrapper(DataType.UNKNOWN, datePartValue));
      // The two date expressions keep their order, so DATEDIFF gets (part, first, second) exactly
      // as TIMESTAMPDIFF received them.
      parameters.add(Arguments.get(1));
      parameters.add(Arguments.get(2));
      return new NamedFunctionCall("DATEDIFF", expr.getLocation(), parameters);
    }
    // Calls with any other number of arguments are not rewritten and go to the base translation.
    return super.translate(expr);
  }
}
