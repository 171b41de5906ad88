/*
 * Mapper for the SUBSTRING function that treats only calls with exactly two arguments specially
 * and hands every other argument count to the base FunctionMapper rewrite. In the two-argument
 * case, the same source expression object goes into both the new LEN call and the new SUBSTRING
 * call.
 */
package VelreBex;

class SubstringFunctionMapper extends FunctionMapper {
    private String functionName = "SUBSTRING";

    public SubstringFunctionMapper() {
        this.name = this.functionName;
    }

    // Two-argument form is expanded with LEN(...) of the source as the length argument
    @Override
    public Expression rewrite(ExpressionNode expression) throws Exception {
        ExprList args = ((FunctionCall)expression).getArguments();
        if (args.size() == 2) {
            ExprList substringArgs = new ExprList<>(3);
            ExprList lengthArgs = new ExprList<>(1);
            lengthArgs.add(args.get(0));
            FunctionCall lengthCall = new FunctionCall("LEN", lengthArgs);
            substringArgs.add(args.get(0));
            substringArgs.add(args.get(1));
            substringArgs.add(lengthCall);
            // The rewritten call keeps the original context; for example, SUBSTRING('abcdef', 3)
            // becomes SUBSTRING('abcdef', 3, 6), which yields 'cdef'.
            return new FunctionCall("SUBSTRING", expression.getContext(), substringArgs);
        } else {
            return super.rewrite(expression);
        }
    }
}
