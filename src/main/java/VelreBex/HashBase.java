package VelreBex;

/** A DigestAlgorithm under the name RipeMd160Hash uses. */
public class HashBase extends DigestAlgorithm
{
    public HashBase(String name, byte[] key) throws CryptoException {
        super(name, key);
    }
}
