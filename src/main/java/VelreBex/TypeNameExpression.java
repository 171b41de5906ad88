package VelreBex;

/**
 * A type name as a call's argument (CONVERT(varchar, ...)), written as it is.
 */
public class TypeNameExpression extends BoundsWrapper
{
  public TypeNameExpression(String typeName)
  {
    super(DataType.UNKNOWN, typeName);
  }
}
