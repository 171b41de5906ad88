/*
 * Evaluates REPLICATE(string, count), which takes exactly two arguments and returns the string
 * repeated count times.
 */
package VelreBex;

import java.sql.Types;

public class ReplicateFunction
  extends MathFunction
{
  public ReplicateFunction()
  {
    super("REPLICATE", Types.VARCHAR, 2, 2);
  }
  
  @Override
  public Object evaluate(EvaluationContext fi, Object[] args)
    throws Exception
  {
    checkArguments(args);
    if (isNull(args[0])) {
      // A null string gives an empty string, while a count below 1 gives null instead.
      return "";
    }
    int reps = ReplicateFunction.Convert.asInt(args[1], 0);
    if (reps < 1) {
      return null;
    }
    StringBuffer sb = new StringBuffer();
    String value = ReplicateFunction.Convert.asString(args[0], null);
    // For example ("ab", 3) builds "ababab".
    while (reps > 0)
    {
      sb.append(value);
      reps--;
    }
    return sb.toString();
  }
}
