package VelreBex;

import java.sql.Types;

public class SqrtFunction extends MathFunction
{
    public SqrtFunction() {
        super("SQRT", Types.DOUBLE, 1, 1);
    }
    
    /**
     * SQL NULL gives null; a negative argument gives NaN from Math.sqrt.
     */
    @Override
    public Object evaluate(final EvaluationContext expression, final Object[] array) throws Exception {
        this.checkArguments(array);
        if (this.isNull(array[0])) {
            return null;
        }
        return toResult(Math.sqrt(TypeConverter.toDouble(array[0], 0.0)));
    }
}
