package VelreBex;

/** A hash transform that takes a key. */
public abstract class KeyedHashAlgorithm extends AbstractCodec
{
    protected byte[] key;
}
