package VelreBex;

/**
 * A range of legal key sizes in bits: from min to max in steps of skip.
 */
public class DataBlock
{
  final int min;
  final int max;
  final int skip;

  public DataBlock(int min, int max, int skip) {
    this.min = min;
    this.max = max;
    this.skip = skip;
  }
}
