/*
 * Rewrites a one-argument DAYNAME call into a DATENAME call over the weekday part. Calls with any
 * other argument count go to the inherited translate.
 */
package VelreBex;

class DayNameFunction extends FunctionMapper
{
    private String functionName;
    
    public DayNameFunction() {
        this.functionName = "DAYNAME";
        super.name = this.functionName;
    }
    
    @Override
    public Expression translate(final ExpressionNode expressionNode) throws Exception {
        // The cast assumes the node is a FunctionCall; any other node type throws
        // ClassCastException here.
        final ExprList args = ((FunctionCall)expressionNode).getArguments();
        if (args.size() == 1) {
            // DAYNAME(x) becomes DATENAME(weekday, x)
            final ExprList list = new ExprList(2);
            list.add(new BoundsWrapper(DataType.UNKNOWN, "weekday"));
            list.add(args.get(0));
            return new FunctionCall("DATENAME", expressionNode.getLocation(), list);
        }
        return super.translate(expressionNode);
    }
}
