/*
 * KeySpec holding raw key bytes with their CryptoParams, storing the array reference as given.
 */
package VelreBex;

import java.security.spec.KeySpec;

class EncryptedKeySpec implements KeySpec {
    private CryptoParams params;
    private byte[] keyBytes;

    public EncryptedKeySpec(byte[] keyBytes, CryptoParams params) {
        this.params = params;
        this.keyBytes = keyBytes;
    }
}
