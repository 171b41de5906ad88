package VelreBex;

/**
 * How a named parameter is encrypted: its key, the algorithm id (2 = AEAD_AES_256_CBC_HMAC_SHA256),
 * the encryption type (1 deterministic, 2 randomized) and the normalization rule version.
 */
public class EncryptionKeyEntry extends CekInfoEntry
{
  public final byte algorithmId;
  public final byte encryptionType;
  public final byte normalizationVersion;

  public EncryptionKeyEntry(String name, ColumnEncryptionKeyEntry key, byte algorithmId, byte encryptionType, byte normalizationVersion)
  {
    super(name, key);
    this.algorithmId = algorithmId;
    this.encryptionType = encryptionType;
    this.normalizationVersion = normalizationVersion;
  }
}
