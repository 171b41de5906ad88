package VelreBex;

/** Checks sizes against the legal DataBlocks. */
class BlockUtil
{
    public static boolean fits(DataBlock[] blocks, int size) {
        if (blocks == null) return false;
        for (DataBlock b : blocks) {
            if (size >= b.min && size <= b.max && (b.skip == 0 ? size == b.min : (size - b.min) % b.skip == 0)) return true;
        }
        return false;
    }

    /** Refuses a size that is none of the legal ones. */
    public static void reset(DataBlock[] blocks) throws HashingException {
        throw new HashingException("Invalid key size.");
    }
}
