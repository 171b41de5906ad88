/*
 * Returns the absolute value of its single argument as a double, or null when that argument is
 * null.
 */
package VelreBex;

public class AbsFunction extends SqlFunction {

	public AbsFunction() {
			super("ABS", -99, 1, 1);
	}

	@Override
	public Object evaluate(EvaluationContext context, Object[] data)
			throws Exception {
		checkArguments(data);
		if (isNull(data[0])) {
			return null;
		}
		return Math.abs(ValueConverter.toDouble(data[0], 0.0));
	}
}
