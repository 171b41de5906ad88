package VelreBex;

import java.io.IOException;
import java.io.InputStream;

/**
 * AbstractCodec is a base implementation of {@link BlockTransform}. Subclasses
 * implement the abstract hook methods that absorb data and compute the result.
 */
abstract class AbstractCodec implements BlockTransform
{
    protected int position = 0;

    /** The result of the last completed run. */
    protected byte[] buffer = new byte[0];

    protected int count = 0;

    /**
     * Whether this instance can be reused.
     *
     * @return always {@code true}
     */
    @Override
    public boolean canReuseTransform()
    {
        return true;
    }


    /**
     * Gets the input block size.
     *
     * @return always 0
     */
    @Override
    public int getInputBlockSize()
    {
        return 0;
    }

    /**
     * Gets the output block size.
     *
     * @return always 0
     */
    @Override
    public int getOutputBlockSize()
    {
        return 0;
    }

    /**
     * Gets the value of the internal position field.
     *
     * @return The position value.
     */
    public int getPosition()
    {
        return position;
    }

    /**
     * Gets the value of the internal buffer field.
     *
     * @return The buffer.
     */
    public byte[] getBuffer()
    {
        // This is an empty array until a run completes.
        return buffer;
    }


    /**
     * Feeds data from the provided byte array to the operation and copies it
     * unchanged to the output, if one is given.
     *
     * @param input The input buffer of bytes to process
     * @param inputOffset The offset into the input buffer from which to process
     * @param length The length of data to process
     * @param output The output buffer for the copied data
     * @param outputOffset The offset into the output buffer to store the copied data
     * @return The number of bytes processed
     * @throws TransformException If an error occurs while processing.
     */
    @Override
    public int transformBlock(byte[] input, int inputOffset, int length,
        byte[] output, int outputOffset) throws TransformException
    {
        update(input, inputOffset, length);
        if (output != null)
        {
            System.arraycopy(input, inputOffset, output, outputOffset, length);
        }
        // length is returned whether or not an output was given.
        return length;
    }


   /**
    * Feeds the last range of bytes to the operation, stores the result and
    * returns a copy of the input range.
    *
    * @param input Array of byte values
    * @param position Starting point in the array
    * @param length The number of bytes to process
    * @return A copy of the input range.
    * @throws TransformException If an error occurs while processing.
    */
    @Override
    public byte[] transformFinalBlock(final byte[] input, int position, int length) throws TransformException
    {
        // No begin() call here, so the stored result also covers every range fed through
        // transformBlock since the last reset. The result is read with getBuffer; the return value
        // is only a copy of the input range.
        update(input, position, length);
        buffer = computeResult();

        // A length of 0 yields an empty array.
        byte[] transformBuff = new byte[length];
        System.arraycopy(input, position, transformBuff, 0, transformBuff.length);

        return transformBuff;
    }

    /**
     * Resets the state before new data is processed.
     */
    public abstract void begin() throws TransformException;


    /**
     * Utility method for processing a whole byte array.
     *
     * @param input The byte array to process into the output
     * @return The result of the process
     * @throws TransformException if an error occurs
     */
    public byte[] process(byte[] input) throws TransformException
    {
        // A null input throws NullPointerException here, before begin() runs.
        return processRange(input, 0, input.length);
    }

    /**
     * Utility method for processing a subset of a byte array.
     *
     * @param input The byte array to process into the output
     * @param offset The position to begin in the array
     * @param length The number of bytes to process
     * @return The result of the process
     * @throws TransformException if an error occurs
     */
    public byte[] processRange(final byte[] input, final int offset, final int length) throws TransformException
    {
        // Resetting first keeps data fed earlier through transformBlock out of this result.
        begin();
        update(input, offset, length);
        buffer = computeResult();
        // The caller gets a copy, while getBuffer hands out the stored array itself.
        return buffer.clone();
    }

    /**
     * Utility method for processing the data of a stream.
     *
     * @param data The input stream of data to process
     * @return The result of the process
     * @throws TransformException if an error occurs
     */
    public byte[] processStream(InputStream data) throws TransformException, IOException
    {
        begin();
        // Data is fed in chunks of at most 32768 bytes.
        byte[] workBuffer = new byte[0x8000];
        int length = 0;

        // Reading stops at end of stream, where read returns -1. The stream is left open.
        while((length = data.read(workBuffer, 0, workBuffer.length)) > 0)
        {
            update(workBuffer, 0, length);
        }

        buffer = computeResult();
        return buffer.clone();
    }

   /**
    * Feeds data to the operation.
    *
    * @param input An input array of byte values
    * @param position Starting position in the array
    * @param length The number of bytes to process
    * @throws TransformException If an error occurs
    */
    protected abstract void update(byte[] input, int position, int length) throws TransformException;

   /**
    * Produces the result of the operation.
    *
    * @return The result of the operation
    * @throws TransformException If an error occurs
    */
    protected abstract byte[] computeResult() throws TransformException;
}
