package VelreBex;

/** {@link MathFunction} under the name AbsFunction uses. */
public abstract class SqlFunction extends MathFunction
{
  protected SqlFunction(String name, int sqlType, int minArgs, int maxArgs) { super(name, sqlType, minArgs, maxArgs); }
}
