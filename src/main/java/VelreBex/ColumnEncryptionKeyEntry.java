package VelreBex;

/**
 * A column encryption key: where its column master key is, and the three keys derived from it
 * for AEAD_AES_256_CBC_HMAC_SHA256 (null when it could not be decrypted). The codec makes it
 * as {@link CekEntry}.
 */
public class ColumnEncryptionKeyEntry
{
  public final int databaseId;
  public final int keyId;
  public final int keyVersion;
  public final byte[] keyMetadataVersion;
  public final String keyStoreName;
  public final String keyPath;
  public final String algorithm;
  public final byte[] encryptionKey;
  public final byte[] macKey;
  public final byte[] ivKey;

  public ColumnEncryptionKeyEntry(int databaseId, int keyId, int keyVersion, byte[] keyMetadataVersion, String keyStoreName, String keyPath, String algorithm, byte[] encryptionKey, byte[] macKey, byte[] ivKey)
  {
    this.databaseId = databaseId;
    this.keyId = keyId;
    this.keyVersion = keyVersion;
    this.keyMetadataVersion = keyMetadataVersion;
    this.keyStoreName = keyStoreName;
    this.keyPath = keyPath;
    this.algorithm = algorithm;
    this.encryptionKey = encryptionKey;
    this.macKey = macKey;
    this.ivKey = ivKey;
  }
}
