package VelreBex;

/**
 * The Always Encrypted path's name for {@link CollationFactory}: the session's default collation
 * from its value.
 */
public class KeyStoreOptions extends CollationFactory
{
  public static Collation of(long value)
  {
    return fromValue(value);
  }
}
