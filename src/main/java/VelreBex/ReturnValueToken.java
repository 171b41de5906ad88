package VelreBex;

/**
 * RETURNVALUE (0xAC): an output parameter or a UDF's return value, decoded.
 */
public class ReturnValueToken extends Element
{
  public final String name;
  public final int ordinal;
  public final byte status;
  public final long userType;
  public final short flags;
  public final SqlDataType dataType;
  public final CryptoMetadata cryptoMetadata;
  public final Object value;

  public ReturnValueToken(String name, int ordinal, byte status, long userType, short flags, SqlDataType dataType, CryptoMetadata cryptoMetadata, Object value)
  {
    super(172);
    this.name = name;
    this.ordinal = ordinal;
    this.status = status;
    this.userType = userType;
    this.flags = flags;
    this.dataType = dataType;
    this.cryptoMetadata = cryptoMetadata;
    this.value = value;
  }
}
