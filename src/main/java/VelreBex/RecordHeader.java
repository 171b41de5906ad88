package VelreBex;

/**
 * The first element of a RecordEncoder pair, kept as read.
 */
public class RecordHeader extends AsnField
{
  public RecordHeader() { this.tag = 0x30; }
}
