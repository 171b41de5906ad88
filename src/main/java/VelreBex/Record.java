package VelreBex;

/**
 * Base of the small value records, which copy themselves through {@code super.clone()}.
 */
public class Record implements Cloneable
{
  static final byte[] EMPTY_CONTENT = new byte[0];

  /** The charset of the record's text; none unless a subclass knows it. */
  public String getCharset() { return null; }
}
