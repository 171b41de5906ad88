package VelreBex;

/** The block sizes an encrypting stream buffers by: a block in (1 for a stream cipher), and the most it gives out. */
class CipherSizes
{
    public static int inputBlockSize(DataEncryptor e) {
        return Math.max(1, e.getBlockSize());
    }

    public static int outputBlockSize(DataEncryptor e) {
        return e.getOutputSize(inputBlockSize(e));
    }
}
