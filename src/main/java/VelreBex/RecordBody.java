package VelreBex;

/**
 * The second element of a RecordEncoder pair, kept as read.
 */
public class RecordBody extends AsnField
{
  public RecordBody() { this.tag = 0x30; }
}
