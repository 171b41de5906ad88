package VelreBex;

/**
 * DerWriter under the name of the CMS content classes.
 */
public class BerBuffer extends DerWriter
{
  public void wrapWithTag(int tag) { wrap(tag); }

  public void encapsulate(int tag) { wrap(tag); }
}
