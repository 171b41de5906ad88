package VelreBex;

/**
 * DerWriter under the name of the sequence classes.
 */
public class BerWriter extends DerWriter
{
  public void wrapInTag(int tag) { wrap(tag); }
}
