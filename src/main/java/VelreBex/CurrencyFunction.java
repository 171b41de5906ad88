package VelreBex;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Formats a double-precision number as a US-based <b>currency</b> string.
 */
public class CurrencyFunction extends ValueFunction implements Evaluable
{
	/**
	 * Formats a double-precision number as a US-based <b>currency</b> string.
	 * 
	 * @param value the number to format.
	 * @param scale optional; the first item is the number of decimal places (default 2).
	 * @return a currency string.
	 */
	@Override
	public String evaluateValue(String value, String[] scale) throws RemoteException
	{
		int decimalPlaces = 2;
		
		// A missing or unparsable scale falls back to two places.
		if (scale != null && scale.length > 0)
			decimalPlaces = StringUtil.parseInt(scale[0], 2);
		
		double number = StringUtil.parseDouble( value, 0d );
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
		// A negative count leaves the US currency default of two places untouched.
		if (decimalPlaces >= 0)
		{
			format.setMaximumFractionDigits(decimalPlaces);
			format.setMinimumFractionDigits(decimalPlaces);
		}
		
		return format.format( number );
	}
}
