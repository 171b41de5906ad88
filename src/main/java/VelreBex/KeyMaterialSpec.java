/*
 * Wraps raw key bytes with their CryptoParams as a KeySpec, both set once by the constructor.
 */
package VelreBex;

import java.security.spec.KeySpec;

class KeyMaterialSpec implements KeySpec {
  private CryptoParams parameters;
  private byte[] keyBytes;

  public KeyMaterialSpec(byte[] bytes, CryptoParams params) {
    parameters = params;
    keyBytes = bytes;
  }

}
