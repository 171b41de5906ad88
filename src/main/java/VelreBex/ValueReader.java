package VelreBex;

/**
 * The reading details of a type that carries them (a UDT's maximum length).
 */
public class ValueReader
{
  public final int maxLength;

  protected ValueReader(int maxLength)
  {
    this.maxLength = maxLength;
  }
}
