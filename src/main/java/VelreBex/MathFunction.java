package VelreBex;

/**
 * A scalar function the client evaluates: its name, the java.sql.Types code of its result and how many arguments
 * it takes. Callers also name it {@link SqlFunction} and {@link OperatorBase}.
 */
public abstract class MathFunction
{
  /** The argument conversions, null giving the fallback. */
  protected static final Convert converter = new Convert();

  private final String name;
  private final int sqlType;
  private final int minArgs;
  private final int maxArgs;

  protected MathFunction(String name, int sqlType, int minArgs, int maxArgs)
  {
    this.name = name;
    this.sqlType = sqlType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public abstract Object evaluate(EvaluationContext context, Object[] args) throws Exception;

  /** Fails when the call has fewer or more arguments than the function takes. */
  protected void checkArguments(Object[] args) throws OperationException
  {
    int count = args == null ? 0 : args.length;
    if (count < minArgs || count > maxArgs)
      throw ErrorFactory.create("Function", "The function {0} takes {1} to {2} arguments, not {3}.",
          new Object[] { name, minArgs, maxArgs, count });
  }

  protected void checkArgs(Object[] args) throws OperationException { checkArguments(args); }

  protected void checkParameterCount(Object[] args) throws OperationException { checkArguments(args); }

  protected void validateArguments(Object[] args) throws OperationException { checkArguments(args); }

  protected boolean isNull(Object value) { return value == null; }

  /** A floating-point result; SQL has no NaN, so an undefined result is null. */
  protected Object toResult(double value) { return Double.isNaN(value) ? null : Double.valueOf(value); }

  protected static final class Convert
  {
    public static String asString(Object value, String fallback) { return value == null ? fallback : value.toString(); }

    public static String toStringValue(Object value, String fallback) { return asString(value, fallback); }

    public static double asDouble(Object value, double fallback) { return ValueConverter.toDouble(value, fallback); }

    public static double toDouble(Object value, double fallback) { return asDouble(value, fallback); }

    public static float toFloat(Object value, float fallback) { return value == null ? fallback : (float) ValueConverter.toDouble(value); }

    public static int asInt(Object value, int fallback) { return value == null ? fallback : ValueConverter.toInt(value); }

    public static int toInt(Object value, int fallback) { return asInt(value, fallback); }

    public static int toIntValue(Object value, int fallback) { return asInt(value, fallback); }
  }
}
