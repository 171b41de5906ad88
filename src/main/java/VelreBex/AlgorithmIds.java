package VelreBex;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/** The X.509 algorithm identifiers of the EdDSA parameter sets by name (RFC 8410). */
class AlgorithmIds
{
    public static AlgorithmIdentifier lookup(String name) {
        if ("Ed25519".equalsIgnoreCase(name)) return new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.101.112"));
        if ("Ed448".equalsIgnoreCase(name)) return new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.101.113"));
        throw new IllegalArgumentException("Unknown EdDSA parameters: " + name);
    }
}
