package VelreBex;

import java.io.IOException;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

/** An X.509 SubjectPublicKeyInfo: the algorithm and the key bits, DER-encoded by Bouncy Castle. */
class PublicKeyInfo
{
    public AlgorithmIdentifier algorithm;
    public byte[] publicKey;

    public byte[] getEncoded() {
        try {
            return new SubjectPublicKeyInfo(algorithm, publicKey).getEncoded("DER");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
