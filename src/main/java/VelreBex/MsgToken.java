package VelreBex;

/**
 * The Sybase-era MSG token (0x65).
 */
public class MsgToken extends Element
{
  public final int status;
  public final int messageId;
  public final int length;

  public MsgToken(int status, int messageId, int length)
  {
    super(101);
    this.status = status;
    this.messageId = messageId;
    this.length = length;
  }
}
