package VelreBex;

/**
 * The {@link TypeMapping} of a connection: DEFAULT is shared, so a connection that changes it works on
 * a copy.
 */
class TypeResolver extends TypeMapping
{
  public static final TypeResolver DEFAULT = new TypeResolver();

  public TypeResolver copy()
  {
    TypeResolver copy = new TypeResolver();
    copy.setBooleanAsBit(isBooleanAsBit());
    return copy;
  }
}
