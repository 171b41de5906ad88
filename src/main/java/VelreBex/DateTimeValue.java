package VelreBex;

/**
 * A moment, as the JWT claims take it.
 */
final class DateTimeValue
{
  private final long millis;

  private DateTimeValue(long millis)
  {
    this.millis = millis;
  }

  static DateTimeValue now()
  {
    return new DateTimeValue(System.currentTimeMillis());
  }

  /** Seconds since 1970-01-01T00:00Z (a JWT NumericDate). */
  long getTime()
  {
    return millis / 1000;
  }
}
