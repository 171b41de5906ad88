package VelreBex;

/**
 * RETURNVALUE (0xAC): an output parameter or a UDF's return value, decoded.
 */
public class ReturnValueToken extends ParameterToken
{
  public final int ordinal;
  public final byte status;
  public final long userType;
  public final short flags;
  public final SqlDataType dataType;
  public final CryptoMetadata cryptoMetadata;

  public ReturnValueToken(String name, int ordinal, byte status, long userType, short flags, SqlDataType dataType, CryptoMetadata cryptoMetadata, Object value)
  {
    super(172, name, value);
    this.ordinal = ordinal;
    this.status = status;
    this.userType = userType;
    this.flags = flags;
    this.dataType = dataType;
    this.cryptoMetadata = cryptoMetadata;
  }
}
