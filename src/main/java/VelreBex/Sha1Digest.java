/*
 * Binds the base digest to SHA1; the no-argument constructor passes null.
 */
package VelreBex;

public class Sha1Digest extends DigestAlgorithm
{
    public Sha1Digest() throws CryptoException {
        this(null);
    }
    
    public Sha1Digest(final byte[] array) throws CryptoException {
        super("SHA1", array);
    }
}
