/*
 * Rewrites a one-argument WEEK call into DATEPART with a "week" part and leaves other arities to
 * the base mapper.
 */
package VelreBex;

class WeekDatePartTranslator extends FunctionMapper
{
	private String functionName = "WEEK";

	public WeekDatePartTranslator()
	{
		name = functionName;
	}

	@Override
	public Expression translate(ExpressionNode f) throws Exception
	{
		ExprList args = ((FunctionCall)f).getArguments();
		
		if (args.size() == 1)
		{
			ExprList datePartArgs = new ExprList(2);
			// The week marker goes first and the original argument second, so WEEK(d) becomes
			// DATEPART(week, d) at the same source position.
			datePartArgs.add(new BoundsWrapper(DataType.UNKNOWN,"week"));
			datePartArgs.add(args.get(0));
			
			return new FunctionCall("DATEPART", f.getPosition(), datePartArgs);
		}
		else
			return super.translate(f);
	}
}
