package VelreBex;

import java.sql.Types;

public class MonthFunction extends MathFunction
{
    public MonthFunction() {
        super("MONTH", Types.INTEGER, 1, 1);
    }
    
    /**
     * Takes exactly one argument; SQL NULL gives null, and anything else is converted to a
     * date-time first.
     */
    @Override
    public Object evaluate(final EvaluationContext expression, final Object[] array) throws Exception {
        this.checkArguments(array);
        if (this.isNull(array[0])) {
            return null;
        }
        return TypeConverter.toDateTime(array[0], new DateTimeValue()).getMonth();
    }
}
