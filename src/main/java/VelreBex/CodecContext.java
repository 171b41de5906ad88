package VelreBex;

/**
 * What a packet codec works in: the state for writing packets and for reading them (the packet
 * protection of each direction).
 */
public class CodecContext
{
  private final Object writeContext;
  private final Object readContext;

  public CodecContext(Object writeContext, Object readContext) {
    this.writeContext = writeContext;
    this.readContext = readContext;
  }

  public Object getWriteContext() { return writeContext; }

  public Object getReadContext() { return readContext; }
}
