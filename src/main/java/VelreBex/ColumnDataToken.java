package VelreBex;

/**
 * The codec's name for {@link ReturnValueToken}.
 */
public class ColumnDataToken extends ReturnValueToken
{
  public ColumnDataToken(String name, int ordinal, byte status, long userType, short flags, SqlDataType dataType, CryptoMetadata cryptoMetadata, Object value)
  {
    super(name, ordinal, status, userType, flags, dataType, cryptoMetadata, value);
  }
}
