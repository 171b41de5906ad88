package VelreBex;

/** A transform of blocks of bytes (a hash or a cipher), in the manner of ICryptoTransform. */
public interface BlockTransform
{
    boolean canReuseTransform();

    int getInputBlockSize();

    int getOutputBlockSize();

    int transformBlock(byte[] input, int inputOffset, int length, byte[] output, int outputOffset) throws TransformException;

    byte[] transformFinalBlock(byte[] input, int offset, int length) throws TransformException;
}
