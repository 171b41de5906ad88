package VelreBex;

/**
 * A parameter row of sp_describe_parameter_encryption's reply. Parameters are matched by name,
 * so the row's ordinal is not kept. The arguments come in the order of the reply's columns
 * (parameter_ordinal, parameter_name, column_encryption_algorithm, column_encryption_type, ...);
 * the caller's labels for the two bytes are swapped.
 */
public class ParameterEncryptionEntry extends EncryptionKeyEntry
{
  public ParameterEncryptionEntry(int ordinal, String name, byte algorithmId, byte encryptionType, byte normalizationVersion, ColumnEncryptionKeyEntry key)
  {
    super(name, key, algorithmId, encryptionType, normalizationVersion);
  }
}
