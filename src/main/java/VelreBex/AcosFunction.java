/*
 * Computes the arc cosine of a single argument and returns null when the argument is null or lies
 * outside minus one to one.
 */
package VelreBex;

public class AcosFunction extends MathFunction
{
	
	public AcosFunction()
	{
		super("ACOS", java.sql.Types.DOUBLE, 1, 1);
	}
	
	// Notes:
	// - acos(x) is undefined for values of |x|>1
	
	@Override
	public Object evaluate(EvaluationContext context, Object[] args) throws Exception
	{
		checkArguments(args);
		
		if (isNull(args[0])) return null;		
		float value = converter.toFloat(args[0], -2.0f);

		// This range check also catches the -2.0 that is passed to toFloat above.
		if ((-1.0f > value) || (value > 1.0f)) return null;

		return toResult(Math.acos(value));
	}
	
}
