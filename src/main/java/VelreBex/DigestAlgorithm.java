package VelreBex;

import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/** A digest by its name (SHA1, RIPEMD160...), an HMAC when a key is given; Bouncy Castle computes it. */
public class DigestAlgorithm extends HashAlgorithm
{
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();
    private final String name;
    private MessageDigest md;
    private Mac mac;

    public DigestAlgorithm(String name, byte[] key) throws CryptoException {
        this.name = name;
        try {
            md = MessageDigest.getInstance(name, BC);
            bitLength = md.getDigestLength() * 8;
        } catch (Exception e) {
            throw new CryptoException("Unknown digest " + name + ": " + e.getMessage());
        }
        if (key != null) setKey(key);
    }

    @Override
    public void setKey(byte[] key) throws HashingException {
        try {
            mac = Mac.getInstance("HMAC" + name, BC);
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        } catch (Exception e) {
            throw new HashingException("Cannot key " + name + ": " + e.getMessage());
        }
    }

    @Override
    public void reset() {
        if (mac != null) mac.reset(); else md.reset();
    }

    @Override
    protected void update(byte[] input, int offset, int length) {
        if (mac != null) mac.update(input, offset, length); else md.update(input, offset, length);
    }

    @Override
    protected byte[] digest() {
        return mac != null ? mac.doFinal() : md.digest();
    }
}
