package VelreBex;

class CurrentTimestampDefault extends FunctionMapper {

    private String timestampExpression = "CURRENT_TIMESTAMP";

    public CurrentTimestampDefault() {
        this.functionName = timestampExpression;
    }

    @Override
    public ExprNode map(FunctionCall input) throws Exception {
        final NamedFunctionCall function = (NamedFunctionCall) input;
        // Without arguments the expression is emitted as a plain literal.
        if (function.getArguments().size() == 0) {
            return new LiteralExpression(function.getPosition(), new BoundsWrapper(DataType.UNKNOWN, timestampExpression));
        }

        return super.map(input);
    }
}
