package VelreBex;

import org.bouncycastle.crypto.digests.SHA3Digest;

/**
 * A SHA-3 (Keccak) digest, computed by Bouncy Castle. Subclasses set its output bits and rate bytes (recordType
 * and infoFlags, or capacity and type: the two pairs of names the subclasses use), then call initialize().
 */
public class RecordBase implements Cloneable
{
    protected int recordType, infoFlags, capacity, type;
    private SHA3Digest digest;

    protected void initialize() {
        int bits = recordType != 0 ? recordType : capacity;
        int rate = infoFlags != 0 ? infoFlags : type;
        if (rate != 200 - bits / 4) throw new IllegalStateException("SHA3-" + bits + " has a rate of " + (200 - bits / 4) + " bytes, not " + rate);
        digest = new SHA3Digest(bits);
    }

    protected void copyTo(RecordBase other) {
        other.digest = new SHA3Digest(digest);
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    /** The hash of what was given; the digest starts again. */
    public byte[] digest() {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }
}
