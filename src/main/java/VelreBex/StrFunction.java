package VelreBex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

/**
 * Converts a number into a string.
 */
public class StrFunction extends MathFunction {
	/**
	 * Creates a new function implementation instance.
	 */
	public StrFunction() {
		super("STR", Types.VARCHAR, 1, 3);
	}

	/**
	 * Evaluates the input values to the function and returns the result
	 * 
	 * @param parser the expression the function is evaluated in
	 * @param parameters the function's parameters: the number, then the optional length and
	 *        the optional number of decimals
	 * @return The evaluated result.
	 * @throws Exception if an error occurred evaluating the function.
	 */
	@Override
	public Object evaluate(EvaluationContext parser, Object[] parameters) throws Exception {
		// Check the parameter count.
		checkParameterCount(parameters);

		// Retrieve the number argument.
		double number;
		// The defaults are a length of 10 and decimals of -1. A value of -1 can only come from
		// this default, because a supplied negative value throws.
		int length = 10;
		int decimals = -1;

		try {
			number = StrFunction.converter.toDouble(parameters[0], 0.0);
		} catch (Exception e) {
			throw EvaluationErrors
					.create("Function", EvaluationErrors.localize("You must provide a number to convert."));
		}

		// Retrieve the length argument.
		if (parameters.length > 1) {
			length = StrFunction.converter.toInt(parameters[1], 0);

			if (length < 0) {
				throw EvaluationErrors
						.create("Function", EvaluationErrors.localize("You must specify a positive number for the length."));
			}
		}

		// Checks length argument.
		if (length == 0) {
			// A length of 0 gives null, not an empty string.
			return null;
		}

		// Retrieve the decimal argument.
		if (parameters.length > 2) {
			decimals = StrFunction.converter.toInt(parameters[2], 0);

			if (decimals < 0) {
				throw EvaluationErrors
						.create("Function", EvaluationErrors.localize("You must provide a positive number for the decimal parameter."));
			}

			if (decimals > 16) {
				// Requests above 16 decimals are capped at 16.
				decimals = 16;
			}
		}

		// Convert the number to a positive number and adjust the length
		// accordingly.
		String sign = "";

		if (number < 0) {
			sign = "-";
			number = Math.abs(number);
			// The minus sign takes one position of the length. For example, -12.5 with length 4
			// leaves 3 positions for digits.
			length--;
		}

		String overflowText = "";
		long whole = truncateToLong(Math.floor(number));

		// If the whole part does not fit, fill the length with asterisks.
		if (formatLong(whole).length() > length) {
			// An overflow result holds asterisks only and no sign. For example, 12345 with length
			// 3 gives "***", and -123 with length 3 gives "**".
			while (length-- > 0) {
				overflowText += "*";
			}
			return overflowText; 
		}

        String result = formatLong(whole);
		int expanse = length - result.length();
		// Calculate the whole and fractional parts.
		if (decimals <= 0) {
			// Decimals that are unset or 0 round to a whole number with half-up rounding. For
			// example, 2.5 gives "3".
			return sign + roundHalfUp(0, number).toPlainString();
		}
		// When at most one position is left, there is no room for a decimal point plus a digit, so
		// the result is rounded to a whole number.
		if (expanse <= 1) {
			return sign + roundHalfUp(0, number).toPlainString();
		}
		// One position is reserved for the decimal point. For example, 3.14159 with length 6 and 4
		// decimals leaves 5 spare positions, then 4 after the point is reserved, and the result is
		// "3.1416".
		--expanse;
    decimals = Math.min(expanse, decimals);
		result = roundHalfUp(decimals, number).toPlainString();
		return sign + result;
	}

	private static long truncateToLong(double x) {
		// For the non-negative floor passed in here, this equals the floor. Values beyond the long
		// range are clamped to Long.MAX_VALUE, and NaN becomes 0.
		return new Double(x).longValue();
	}

	private static String formatLong(long x) {
		return "" + x;
	}

	// Rounds x half-up to the given number of decimal places.
	private static BigDecimal roundHalfUp(int scale, double x) {
		// BigDecimal.valueOf works from the double's shortest decimal string, so 2.675 rounds to
		// 2.68, not to the 2.67 that its exact binary value would give.
		return BigDecimal.valueOf(x).setScale(scale, RoundingMode.HALF_UP);
	}

}
