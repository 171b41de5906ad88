package VelreBex;

public class DayOfYearFunction extends MathFunction
{
    public DayOfYearFunction() {
        super("DAYOFYEAR", java.sql.Types.INTEGER, 1, 1);
    }
    
    /**
     * Takes exactly one argument; SQL NULL gives null, and anything else is converted to a
     * date-time first.
     */
    @Override
    public Object evaluate(final EvaluationContext context, final Object[] args) throws Exception {
        this.checkArguments(args);
        if (this.isNull(args[0])) {
            return null;
        }
        return TypeConverter.toDateTime(args[0], new DateTimeValue()).getDayOfYear();
    }
}
