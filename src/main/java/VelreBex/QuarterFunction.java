/*
 * Rewrites a one-argument QUARTER call as a DATEPART call whose first argument is the word
 * quarter; calls with any other argument count go to FunctionMapper.map.
 */
package VelreBex;

class QuarterFunction extends FunctionMapper {
    private String functionName = "QUARTER";

    public QuarterFunction() {
        this.name = functionName;
    }

    // QUARTER(x) is rewritten as DATEPART(quarter, x)
    @Override
    public ExprNode map(FunctionCall expr) throws Exception {
        ExprList fargs = ((NamedFunctionCall) expr).getArguments();
        if (fargs.size() == 1) {
            ExprList arguments = new ExprList(2);
            // The datepart keyword goes in as a BoundsWrapper of unknown type holding the text
            // quarter, placed ahead of the original argument.
            arguments.add(new BoundsWrapper(DataType.UNKNOWN, "quarter"));
            arguments.add(fargs.get(0));
            return new NamedFunctionCall("DATEPART", expr.getLocation(), arguments);
        }
        return super.map(expr);
    }
}
