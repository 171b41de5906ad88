package VelreBex;

import java.util.Vector;

/**
 * What a cipher suite's name tells: its key exchange, cipher and key length, and hash
 * (TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256: ECDHE_RSA, AES_128_GCM of 16 bytes, SHA256 of 256 bits). A TLS 1.3 name
 * (TLS_AES_128_GCM_SHA256) has its key exchange in the handshake: ECDHE. A suite's code is its place in a registry of names.
 */
final class CipherSuiteInfo
{
  private final String suiteName;
  private final String keyExchange;
  private final String cipherName;
  private final int keyLength;
  private final String hashName;
  private final int hashStrength;

  private CipherSuiteInfo(String suiteName)
  {
    this.suiteName = suiteName;
    String name = suiteName.toUpperCase();
    if (name.startsWith("TLS_") || name.startsWith("SSL_")) name = name.substring(4);
    int with = name.indexOf("_WITH_");
    keyExchange = with < 0 ? "ECDHE" : name.substring(0, with);
    String rest = with < 0 ? name : name.substring(with + "_WITH_".length());
    int last = rest.lastIndexOf('_');
    String hash = last < 0 ? "" : rest.substring(last + 1);
    int strength = hash.equals("MD5") ? 128 : hash.equals("SHA") ? 160 : hash.matches("SHA\\d+") ? Integer.parseInt(hash.substring(3)) : 0;
    hashName = strength == 0 ? "" : hash;
    hashStrength = strength;
    cipherName = strength == 0 ? rest : rest.substring(0, last);
    keyLength = keyBytes(cipherName);
  }

  private static int keyBytes(String cipher)
  {
    if (cipher.startsWith("NULL")) return 0;
    if (cipher.startsWith("3DES")) return 24;
    if (cipher.startsWith("CHACHA20")) return 32;
    if (cipher.startsWith("DES40")) return 5;
    if (cipher.startsWith("DES")) return 8;
    for (String part : cipher.split("_"))
    {
      if (part.matches("\\d{2,3}")) return Integer.parseInt(part) / 8;
    }
    return 16;
  }

  /** The code of the suite: its place in the registry, which gains the name the first time. */
  static int codeOf(String suiteName, Vector<String> registry)
  {
    synchronized (registry)
    {
      int code = registry.indexOf(suiteName);
      if (code < 0)
      {
        registry.addElement(suiteName);
        code = registry.size() - 1;
      }
      return code;
    }
  }

  static CipherSuiteInfo lookup(int code, Vector<String> registry)
  {
    return new CipherSuiteInfo(registry.elementAt(code));
  }

  String getSuiteName() { return suiteName; }
  String getKeyExchange() { return keyExchange; }
  String getCipherName() { return cipherName; }
  /** The key length in bytes. */
  int getKeyLength() { return keyLength; }
  boolean isHashless() { return hashStrength == 0; }
  String getHashName() { return hashName; }
  /** The hash length in bits. */
  int getHashStrength() { return hashStrength; }
}
