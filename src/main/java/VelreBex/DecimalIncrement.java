/*
 * Adds the first argument to the input, both parsed with StringUtil.toBigDecimal, and returns the
 * sum formatted by StringUtil.formatDecimal. A missing argument means an increment of ONE, and
 * ZERO is passed as the input's fallback.
 */
package VelreBex;

import java.math.BigDecimal;

public class DecimalIncrement extends FunctionBase
        implements StringFunction
{

    @Override
    public String apply(String input, String args[])
            throws OperationException
    {
        BigDecimal value = StringUtil.toBigDecimal(input, BigDecimal.ZERO);
        BigDecimal inc = BigDecimal.ONE;
        if (args != null && args.length > 0)
            inc = StringUtil.toBigDecimal(args[0], BigDecimal.ONE);
        return StringUtil.formatDecimal(value.add(inc));
    }
}
