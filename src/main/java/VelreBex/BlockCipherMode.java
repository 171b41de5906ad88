package VelreBex;

/**
 * Runs TeaCipher on 8-byte blocks with a key loaded into four int words. roundCount and variant
 * are passed unchanged for every block.
 */
class BlockCipherMode extends BlockCipherBase
{
    private int[] keyWords;
    private int roundCount;
    private int variant;
    
    BlockCipherMode(final byte[] key, final byte[] iv, final int mode, final int padding, final int roundCount, final int variant, final int options) {
        super(iv, 8, 8, mode, padding, options);
        this.keyWords = new int[4];
        TeaCipher.loadKey(key, this.keyWords);
        this.roundCount = roundCount;
        this.variant = variant;
        super.chained = true;
        super.padded = true;
    }
    
    @Override
    protected void transformBlock() throws Exception {
        // Modes 3 and 4 take the decipher path; every other mode enciphers.
        if (super.mode == 4 || super.mode == 3) {
            TeaCipher.decipherBlock(super.block, this.keyWords, this.roundCount, this.variant);
        }
        else {
            TeaCipher.cipherBlock(super.block, this.keyWords, this.roundCount, this.variant);
        }
    }
}
