/*
 * Rewrites a two-argument DATE_TRUNC2(part, value) call into DATEADD(part, DATEDIFF(part, base,
 * value), base). This counts the whole units from a base time to the value and adds them back to
 * the base, which drops everything finer than the part. The part must be an identifier from a
 * fixed list, or translation throws. Calls with any other argument count are handed to
 * FunctionMapper unchanged.
 */
package VelreBex;

class DateTruncTranslator extends FunctionMapper
{
	private String functionName = "DATE_TRUNC2";
	/**
	 * Only these part names are accepted, matched case-insensitively; any other name throws
	 * "Unsupported date type".
	 */
	private String[] dateParts = new String[]{"year", "yyyy", "yy", "quarter", "qq", "q", "month", "mm", "m", "day", "dd", "d", "hour", "hh", "minute", "mi", "n", "second", "ss", "s", "millisecond", "ms"};
	private String[] secondParts = new String[]{"second", "ss", "s", "millisecond", "ms"};

	public DateTruncTranslator()
	{
		name = functionName;
	}

	@Override
	public Expression translate(ExpressionNode node) throws Exception
	{
		ExprList args = ((FunctionCall)node).getArguments();
		
		if (args.size() == 2)
		{
			// The first argument is cast to IdentifierExpression, so a literal or other expression
			// in that position fails with a ClassCastException.
			String datePart = ((IdentifierExpression)args.get(0)).getName();
			
			boolean found = false;
			for(String name : dateParts)
			{
				if (StringUtil.equalsIgnoreCase(datePart, name))
				{
					found = true;
					break;
				}
			}
			
			if (!found)
			{
				throw new Exception("Unsupported date type: " + datePart);
			}
			
			Expression time;
			
			found = false;
			for(String name : secondParts)
			{
				if (StringUtil.equalsIgnoreCase(datePart, name))
				{
					found = true;
					break;
				}
			}
			
			// Parts coarser than a second use the constant string "00:00:00" as the base.
			if (!found)
			{
				time = new BoundsWrapper(DataType.STRING, "00:00:00");
			}
			else
			{
				// Second and millisecond parts instead use the value's own date, cast to date and
				// converted to varchar, as the base, so DATEDIFF counts units from the start of
				// that day.
				ExprList dateCastArgs = new ExprList(2);
				dateCastArgs.add(args.get(1));
				dateCastArgs.add(new BoundsWrapper(DataType.UNKNOWN,"date"));
				FunctionCall dateCastFunc = new FunctionCall("CAST", dateCastArgs);
				ExprList toVarcharArgs = new ExprList(3);
				toVarcharArgs.add(new TypeNameExpression("varchar"));
				toVarcharArgs.add(dateCastFunc);
				toVarcharArgs.add(new BoundsWrapper(DataType.UNKNOWN,"23"));
				time = new FunctionCall("CONVERT", toVarcharArgs);
			}
			
			// Example with part hour: if the value is n hours and some minutes past the base,
			// DATEDIFF yields n, and DATEADD adds n hours to the base, leaving the value with its
			// minutes and seconds removed.
			ExprList dateDiffArgs = new ExprList(3);
			dateDiffArgs.add(args.get(0));
			dateDiffArgs.add(time);
			dateDiffArgs.add(args.get(1));
			FunctionCall dateDiffFunc = new FunctionCall("DATEDIFF", dateDiffArgs);
			
			ExprList dateAddArgs = new ExprList(3);
			dateAddArgs.add(args.get(0));
			dateAddArgs.add(dateDiffFunc);
			dateAddArgs.add(time);
			
			// The outer DATEADD keeps the position of the original node.
			return new FunctionCall("DATEADD", node.getPosition(), dateAddArgs);
		}
		else
			return super.translate(node);
	}
}
