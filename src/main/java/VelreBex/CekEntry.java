package VelreBex;

/**
 * The codec's name for {@link ColumnEncryptionKeyEntry}.
 */
public class CekEntry extends ColumnEncryptionKeyEntry
{
  public CekEntry(int databaseId, int keyId, int keyVersion, byte[] metadataVersion, String keyStoreName, String keyPath, String algorithm, byte[] encryptionKey, byte[] macKey, byte[] ivKey)
  {
    super(databaseId, keyId, keyVersion, metadataVersion, keyStoreName, keyPath, algorithm, encryptionKey, macKey, ivKey);
  }
}
