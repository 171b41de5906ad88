package VelreBex;

import java.security.KeyStore;

/**
 * Keys or trusted certificates for a TLS socket: the key store and the password of its keys.
 */
class KeyMaterial
{
  final KeyStore store;
  final char[] password;

  KeyMaterial(KeyStore store, char[] password)
  {
    this.store = store;
    this.password = password;
  }
}
