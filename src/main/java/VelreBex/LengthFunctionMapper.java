/*
 * Maps CHAR_LENGTH calls. With exactly one argument the call becomes DATALENGTH over the same
 * arguments and context, and other argument counts go to the base rewrite.
 */
package VelreBex;

class LengthFunctionMapper extends FunctionMapper {
    private String functionName = "CHAR_LENGTH";

    public LengthFunctionMapper() {
        this.name = this.functionName;
    }

    @Override
    public Expression rewrite(ExpressionNode expression) throws Exception {
        ExprList args = ((FunctionCall)expression).getArguments();
        return args.size() == 1 ? new FunctionCall("DATALENGTH", expression.getContext(), args) : super.rewrite(expression);
    }
}
