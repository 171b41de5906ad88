package VelreBex;

/**
 * Checks of a key size against legal key sizes.
 */
public class BlockUtil
{
  /** Whether the size is in one of the ranges (any size when there are none). */
  public static boolean fits(DataBlock[] blocks, int size) {
    if (blocks == null) return true;
    for (DataBlock b : blocks) {
      if (size >= b.min && size <= b.max && (b.skip == 0 ? size == b.min : (size - b.min) % b.skip == 0)) return true;
    }
    return false;
  }

  /** Rejects the size that did not fit. */
  public static void reset(DataBlock[] blocks) throws HashingException {
    throw new HashingException("The key size is not one of the legal sizes of the algorithm.");
  }
}
