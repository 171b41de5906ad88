package VelreBex;

/**
 * One TDS packet as received, header included, until the reader releases it.
 */
public class Frame
{
  private byte[] bytes;

  public Frame(byte[] bytes)
  {
    this.bytes = bytes;
  }

  public byte[] getBytes()
  {
    return bytes;
  }

  /**
   * Drops the packet's bytes once the reader is done with them.
   */
  public void release()
  {
    bytes = null;
  }
}
