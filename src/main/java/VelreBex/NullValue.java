package VelreBex;

/**
 * The value of a parameter set to NULL on purpose, as told from one never set.
 */
final class NullValue
{
  static final NullValue EXPLICIT_NULL = new NullValue();

  private NullValue()
  {
  }

  @Override
  public String toString()
  {
    return "NULL";
  }
}
