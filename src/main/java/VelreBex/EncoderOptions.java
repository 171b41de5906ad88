package VelreBex;

/**
 * How an Encoder works: the size of the blocks it emits and, if set, the sink it hands them to
 * (else it writes them to its stream).
 */
public class EncoderOptions
{
  final int blockSize;
  ByteSink sink;

  public EncoderOptions(int blockSize) { this.blockSize = blockSize; }

  public void setSink(ByteSink sink) { this.sink = sink; }
}
