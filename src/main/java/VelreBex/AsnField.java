package VelreBex;

/**
 * An element of any tag: decoded without a tag check, it keeps the tag it read, and writes
 * itself back under it with its content as read.
 */
public class AsnField extends BerElement
{
  public AsnField() { this.checkTags = false; }

  @Override
  protected void onComplete() { resetTag(); }
}
