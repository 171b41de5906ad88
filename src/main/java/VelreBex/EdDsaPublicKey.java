package VelreBex;

import java.security.PublicKey;
import java.util.Arrays;

class EdDsaPublicKey implements PublicKey
{
    private byte[] keyBytes;
    private CryptoParams params;
    
    public EdDsaPublicKey(final byte[] keyBytes, final CryptoParams params) {
        this.params = params;
        this.keyBytes = keyBytes;
    }
    
    public int keySize() {
        return (this.keyBytes == null) ? 0 : (this.keyBytes.length * 8);
    }
    
    @Override
    public byte[] getEncoded() {
        final PublicKeyInfo info = new PublicKeyInfo();
        info.algorithm = AlgorithmIds.lookup(this.params.getName());
        info.publicKey = this.keyBytes;
        return info.getEncoded();
    }
    
    public CryptoParams getParams() {
        return this.params;
    }
    
    public byte[] getKeyBytes() {
        return this.keyBytes;
    }
    
    @Override
    public String getAlgorithm() {
        return "EdDSA";
    }
    
    @Override
    public String getFormat() {
        return "X.509";
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof EdDsaPublicKey)) {
            return false;
        }
        final EdDsaPublicKey other = (EdDsaPublicKey)o;
        return ByteArrays.areEqual(this.getKeyBytes(), other.getKeyBytes());
    }
    
    @Override
    public int hashCode() {
        return Arrays.hashCode(this.keyBytes);
    }
}
