package VelreBex;

public class SysUtcDateTimeFunction extends MathFunction
{
    public SysUtcDateTimeFunction() {
        super("SYSUTCDATETIME", 93, 0, 0);
    }
    
    @Override
    public Object evaluate(final EvaluationContext expression, final Object[] array) throws Exception {
        validateArguments(array);
        return SystemClock.getDefault().currentUtcTimestamp();
    }
}
