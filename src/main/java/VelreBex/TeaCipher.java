package VelreBex;

/**
 * TEA (variant 0) and XTEA (variant 1) on one 8-byte block with a given number of rounds (Bouncy Castle's
 * TEAEngine and XTEAEngine run 32 only), big-endian as in the reference code.
 */
class TeaCipher
{
    private static final int DELTA = 0x9E3779B9;

    public static void loadKey(byte[] key, int[] words) {
        for (int i = 0; i < 4; i++) words[i] = (int) ComFunc.bytesToLong(key, i * 4, 4);
    }

    public static void cipherBlock(byte[] block, int[] k, int rounds, int variant) {
        int v0 = (int) ComFunc.bytesToLong(block, 0, 4), v1 = (int) ComFunc.bytesToLong(block, 4, 4), sum = 0;
        for (int i = 0; i < rounds; i++) {
            if (variant == 0) {
                sum += DELTA;
                v0 += ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                v1 += ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
            } else {
                v0 += (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
                sum += DELTA;
                v1 += (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
            }
        }
        store(block, v0, v1);
    }

    public static void decipherBlock(byte[] block, int[] k, int rounds, int variant) {
        int v0 = (int) ComFunc.bytesToLong(block, 0, 4), v1 = (int) ComFunc.bytesToLong(block, 4, 4), sum = DELTA * rounds;
        for (int i = 0; i < rounds; i++) {
            if (variant == 0) {
                v1 -= ((v0 << 4) + k[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + k[3]);
                v0 -= ((v1 << 4) + k[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + k[1]);
                sum -= DELTA;
            } else {
                v1 -= (((v0 << 4) ^ (v0 >>> 5)) + v0) ^ (sum + k[(sum >>> 11) & 3]);
                sum -= DELTA;
                v0 -= (((v1 << 4) ^ (v1 >>> 5)) + v1) ^ (sum + k[sum & 3]);
            }
        }
        store(block, v0, v1);
    }

    private static void store(byte[] block, int v0, int v1) {
        System.arraycopy(ComFunc.intToBytes(v0), 0, block, 0, 4);
        System.arraycopy(ComFunc.intToBytes(v1), 0, block, 4, 4);
    }
}
