package VelreBex;

/** A (keyed) hash: bitLength bits of output; hash() runs update and digest. */
public abstract class HashAlgorithm
{
    protected int bitLength;

    public abstract void setKey(byte[] key) throws HashingException;

    public abstract void reset() throws HashingException;

    protected abstract void update(byte[] input, int offset, int length) throws HashingException;

    protected abstract byte[] digest() throws HashingException;

    public byte[] hash(byte[] input, int offset, int length) throws HashingException {
        update(input, offset, length);
        return digest();
    }
}
