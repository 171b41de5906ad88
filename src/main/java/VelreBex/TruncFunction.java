/*
 * Evaluates TRUNC(number [, digits]), cutting a number to the given decimal places without
 * rounding. The input is converted to BigDecimal by its runtime type, and a null number gives
 * null.
 */
package VelreBex;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Types;

public class TruncFunction
  extends MathFunction
{
  public TruncFunction()
  {
    super("TRUNC", Types.DECIMAL, 1, 2);
  }
  
  @Override
  public Object evaluate(EvaluationContext fi, Object[] args)
    throws Exception
  {
    checkArguments(args);
    if (isNull(args[0])) {
      return null;
    }
    // With no second argument, the number is cut to a whole number.
    int decimalPrecision = 0;
    if (args.length > 1) {
      decimalPrecision = Convert.asInt(args[1], 0);
    }
    BigDecimal decimalNumber = null;
    if ((args[0] instanceof BigDecimal)) {
      decimalNumber = (BigDecimal)args[0];
    } else if ((args[0] instanceof String)) {
      decimalNumber = new BigDecimal((String)args[0]);
    } else if ((args[0] instanceof Double)) {
      // valueOf goes through Double.toString, so 2.675 stays 2.675 rather than its longer binary
      // expansion.
      decimalNumber = BigDecimal.valueOf(((Double)args[0]).doubleValue());
    } else if ((args[0] instanceof Float)) {
      decimalNumber = new BigDecimal(((Float)args[0]).toString());
    } else if ((args[0] instanceof Long)) {
      decimalNumber = new BigDecimal(((Long)args[0]).longValue());
    } else if ((args[0] instanceof Integer)) {
      decimalNumber = new BigDecimal(((Integer)args[0]).intValue());
    } else if ((args[0] instanceof Short)) {
      decimalNumber = new BigDecimal(((Short)args[0]).shortValue());
    } else {
      // Other types, such as Byte or BigInteger, are rejected here, and a non-numeric String fails
      // earlier in the BigDecimal constructor.
      throw FunctionErrors.create("Function", FunctionErrors.localize("The parameter is not a numeric."), new Object[0]);
    }
    // DOWN cuts toward zero: 12.789 with 1 digit gives 12.7, -12.789 gives -12.7, and 1234 with -1
    // gives 1.23E+3.
    return decimalNumber.setScale(decimalPrecision, RoundingMode.DOWN);
  }
}
