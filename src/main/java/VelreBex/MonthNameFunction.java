/*
 * Maps MONTHNAME onto DATENAME. A one-argument call becomes DATENAME(month, arg), and any other
 * argument count goes to the base mapper.
 */
package VelreBex;

class MonthNameFunction extends FunctionMapper
{
    private String functionName;
    
    public MonthNameFunction() {
        super();
        this.functionName = "MONTHNAME";
        this.name = this.functionName;
    }
    
    @Override
    public Expression rewrite(final ExpressionNode expressionNode) throws Exception {
        final ExprList arguments = ((NamedFunctionCall)expressionNode).getArguments();
        if (arguments.size() == 1) {
            final ExprList list = new ExprList<BoundsWrapper>(2);
            // The month datepart goes first, ahead of the original date argument, as DATENAME
            // expects.
            list.add(new BoundsWrapper(DataType.UNKNOWN, "month"));
            list.add(arguments.get(0));
            return new NamedFunctionCall("DATENAME", expressionNode.getLocation(), list);
        }
        return super.rewrite(expressionNode);
    }
}
