package VelreBex;

import java.io.ByteArrayOutputStream;

/**
 * Runs a cipher over blocks, as a BlockTransform. Three kinds, by what the subclass sets: keyed (XOR with the
 * keystream transform() puts in buffer), streamMode (processBlock() turns block into output in place), or a block
 * cipher (transformBlock() turns block; CBC on the IV when chained, PKCS#7 when padded; modes 3 and 4 decrypt).
 */
abstract class BlockCipherBase implements BlockTransform
{
    protected int mode;
    protected byte[] block, buffer;
    protected boolean chained, padded, keyed, initialized, ready, streamMode;
    private final int inputSize, outputSize;
    private final byte[] firstIv;
    private byte[] iv;
    private int used;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    BlockCipherBase(byte[] iv, int inputSize, int outputSize, int mode, int padding, int options) {
        this.inputSize = inputSize;
        this.outputSize = outputSize;
        this.mode = mode;
        this.firstIv = iv == null ? new byte[inputSize] : iv.clone();
        this.iv = firstIv.clone();
        this.block = new byte[inputSize];
        this.buffer = new byte[outputSize];
        this.used = outputSize;
    }

    public boolean canReuseTransform() { return true; }
    public int getInputBlockSize() { return inputSize; }
    public int getOutputBlockSize() { return outputSize; }

    public int transformBlock(byte[] input, int offset, int length, byte[] output, int outputOffset) throws TransformException {
        byte[] r = run(input, offset, length, false);
        System.arraycopy(r, 0, output, outputOffset, r.length);
        return r.length;
    }

    public byte[] transformFinalBlock(byte[] input, int offset, int length) throws TransformException {
        return run(input, offset, length, true);
    }

    protected void transformBlock() throws Exception { throw new UnsupportedOperationException("No block function."); }
    protected void transform() throws Exception { throw new UnsupportedOperationException("No keystream."); }
    protected void processBlock() throws Exception { throw new UnsupportedOperationException("No stream function."); }

    private byte[] run(byte[] in, int off, int len, boolean last) throws TransformException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (keyed) {
                for (int i = off; i < off + len; i++) {
                    if (used == buffer.length) { transform(); used = 0; }
                    out.write(in[i] ^ buffer[used++]);
                }
                return out.toByteArray();
            }
            if (streamMode) {
                for (int i = off; i < off + len; i += block.length) {
                    int n = Math.min(block.length, off + len - i);
                    java.util.Arrays.fill(block, (byte) 0);
                    System.arraycopy(in, i, block, 0, n);
                    processBlock();
                    out.write(block, 0, n);
                }
                return out.toByteArray();
            }
            boolean decrypt = mode == 3 || mode == 4;
            pending.write(in, off, len);
            byte[] all = pending.toByteArray();
            pending.reset();
            if (last && padded && !decrypt) {
                int pad = inputSize - all.length % inputSize;
                all = java.util.Arrays.copyOf(all, all.length + pad);
                java.util.Arrays.fill(all, all.length - pad, all.length, (byte) pad);
            }
            int whole = all.length / inputSize * inputSize;
            if (!last && decrypt && padded && whole == all.length && whole > 0) whole -= inputSize;
            if (last && whole != all.length) throw new TransformException("The data is not a whole number of blocks.");
            for (int i = 0; i < whole; i += inputSize) {
                System.arraycopy(all, i, block, 0, inputSize);
                byte[] cipherText = block.clone();
                if (chained && !decrypt) xor(block, iv);
                transformBlock();
                if (chained) {
                    if (decrypt) xor(block, iv);
                    iv = decrypt ? cipherText : block.clone();
                }
                out.write(block, 0, inputSize);
            }
            pending.write(all, whole, all.length - whole);
            byte[] result = out.toByteArray();
            if (last) {
                iv = firstIv.clone();
                if (padded && decrypt && result.length > 0) {
                    int pad = result[result.length - 1] & 0xFF;
                    if (pad < 1 || pad > inputSize) throw new TransformException("Bad padding.");
                    result = java.util.Arrays.copyOf(result, result.length - pad);
                }
            }
            return result;
        } catch (TransformException e) {
            throw e;
        } catch (Exception e) {
            throw new TransformException(String.valueOf(e.getMessage()));
        }
    }

    private static void xor(byte[] a, byte[] b) {
        for (int i = 0; i < a.length; i++) a[i] ^= b[i];
    }
}
