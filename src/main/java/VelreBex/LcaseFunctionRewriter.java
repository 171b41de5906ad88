package VelreBex;

class LcaseFunctionRewriter extends FunctionMapper
{
    public LcaseFunctionRewriter()
    {
        functionName = FUNCTION_NAME;
    }

    @Override
    public ExprNode rewrite(FunctionCall function) throws Exception
    {
        NamedFunctionCall func = (NamedFunctionCall) function;
        ExprList params = func.getArguments();

        // Only a call with exactly one argument is rewritten; others use the default mapping
        if (params.size() == 1)
        {
            // Rewrite LCASE(x) as LOWER(x)
            return new NamedFunctionCall("LOWER", function.getContext(), params);
        }
        else
        {
            return super.rewrite(function);
        }
    }
    private String FUNCTION_NAME = "LCASE";
}
