package VelreBex;

import java.sql.Types;

/**
 * SQUARE() function - returns the square of a number, or null if the input is null.
 */
public class SquareFunction extends MathFunction {
    public SquareFunction() {
        // The function is registered as SQUARE with a DOUBLE result type.
        super("SQUARE", Types.DOUBLE, 1, 1);
    }

    @Override
    public Object evaluate(EvaluationContext call, Object[] args) throws Exception {
        checkArgs(args);
        if (isNull(args[0])) {
            return null;
        } else {
            double num = converter.toDouble(args[0], 0.0);
            // The result is a double: 3 gives 9.0, and squares beyond Double.MAX_VALUE become
            // Infinity.
            return num * num;
        }
    }
}
