package VelreBex;

/**
 * A parameter row of sp_describe_parameter_encryption's reply. Parameters are matched by name,
 * so the row's ordinal is not kept.
 */
public class ParameterEncryptionEntry extends EncryptionKeyEntry
{
  public ParameterEncryptionEntry(int ordinal, String name, byte encryptionType, byte algorithmId, byte normalizationVersion, ColumnEncryptionKeyEntry key)
  {
    super(name, key, algorithmId, encryptionType, normalizationVersion);
  }
}
