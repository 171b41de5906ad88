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
            ExprList args2 = new ExprList<>(3);
            ExprList args3 = new ExprList<>(1);
            args3.add(args.get(0));
            FunctionCall func3 = new FunctionCall("LEN", args3);
            args2.add(args.get(0));
            args2.add(args.get(1));
            args2.add(func3);
            return new FunctionCall("SUBSTRING", expression.getContext(), args2);
        } else {
            return super.rewrite(expression);
        }
    }
}
