package VelreBex;

/**
 * The Always Encrypted metadata of a column or parameter: the plaintext type and the algorithm.
 */
public class CryptoMetadata
{
  public final long userType;
  public final SqlDataType baseType;
  public final byte algorithm;
  public final String algorithmName;
  public final byte encryptionType;
  public final byte normalizationVersion;

  public CryptoMetadata(long userType, SqlDataType baseType, byte algorithm, String algorithmName, byte encryptionType, byte normalizationVersion)
  {
    this.userType = userType;
    this.baseType = baseType;
    this.algorithm = algorithm;
    this.algorithmName = algorithmName;
    this.encryptionType = encryptionType;
    this.normalizationVersion = normalizationVersion;
  }
}
