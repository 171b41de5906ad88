/*
 * Rounds a number given as text to a set count of decimal places.
 */
package VelreBex;

public class RoundFunction extends FunctionBase implements Evaluable
{
    @Override
    public String evaluate(final String value, final String[] params) throws RemoteException {
        int precision = 2;
        if (params != null && params.length > 0) {
            precision = ExceptionFormatter.toInt(params[0], 2);
        }
        // Example: "3.14159" with no params gives 314.159, rounded to 314, then 3.14; unparseable
        // values count as 0.0.
        return ExceptionFormatter.formatNumber(Math.round(ExceptionFormatter.toDouble(value, 0.0) * Math.pow(10.0, precision)) / Math.pow(10.0, precision));
    }
}
