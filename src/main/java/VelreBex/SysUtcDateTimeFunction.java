/*
 * Implements the SQL function SYSUTCDATETIME, returning the current UTC timestamp from the default
 * SystemClock after validating its arguments.
 */
package VelreBex;

import java.sql.Types;

public class SysUtcDateTimeFunction extends MathFunction
{
    public SysUtcDateTimeFunction() {
        super("SYSUTCDATETIME", Types.TIMESTAMP, 0, 0);
    }
    
    @Override
    public Object evaluate(final EvaluationContext expression, final Object[] array) throws Exception {
        validateArguments(array);
        return SystemClock.getDefault().currentUtcTimestamp();
    }
}
