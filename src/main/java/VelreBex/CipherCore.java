package VelreBex;

/**
 * A stand-in keystream for BlockStreamCipher, which keeps no position between blocks: each block is XORed with a
 * fresh ChaCha20 block (RFC 7539 block function over the 16-word state, counter in word 12).
 */
class CipherCore
{
    /** Loads the state from a 16- or 32-byte key; returns the keystream offset (all used up). */
    public static int setup(byte[] key, int[] state, byte[] keyStream) {
        state[0] = 0x61707865; state[1] = 0x3320646e; state[2] = 0x79622d32; state[3] = 0x6b206574;
        for (int i = 0; i < 8; i++) state[4 + i] = le(key, (i * 4) % key.length);
        return keyStream.length;
    }

    public static void generate(byte[] block, int[] state, byte[] keyStream, int offset) {
        int[] x = state.clone();
        for (int i = 0; i < 10; i++) {
            qr(x, 0, 4, 8, 12); qr(x, 1, 5, 9, 13); qr(x, 2, 6, 10, 14); qr(x, 3, 7, 11, 15);
            qr(x, 0, 5, 10, 15); qr(x, 1, 6, 11, 12); qr(x, 2, 7, 8, 13); qr(x, 3, 4, 9, 14);
        }
        for (int i = 0; i < keyStream.length; i++) keyStream[i] = (byte) ((x[i / 4] + state[i / 4]) >>> (8 * (i % 4)));
        if (++state[12] == 0) state[13]++;
        for (int i = 0; i < block.length; i++) block[i] ^= keyStream[i % keyStream.length];
    }

    private static int le(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8 | (b[o + 2] & 0xFF) << 16 | (b[o + 3] & 0xFF) << 24;
    }

    private static void qr(int[] x, int a, int b, int c, int d) {
        x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 16);
        x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 12);
        x[a] += x[b]; x[d] = Integer.rotateLeft(x[d] ^ x[a], 8);
        x[c] += x[d]; x[b] = Integer.rotateLeft(x[b] ^ x[c], 7);
    }
}
