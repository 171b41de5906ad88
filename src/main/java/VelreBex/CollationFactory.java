package VelreBex;

/**
 * Makes the collation of a value read from the server.
 */
public class CollationFactory
{
  public static Collation fromValue(long value)
  {
    return new Collation(null, value);
  }

  public static Collation create(long value)
  {
    return fromValue(value);
  }
}
