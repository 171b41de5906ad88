package VelreBex;

/**
 * The declared type of a procedure parameter, as the procedure's metadata gives it, for an RPC request.
 */
public class TypeInfo
{
  public final int jdbcType;
  public final String charset;
  public final int length;
  public final byte precision;
  public final byte scale;
  public final String typeName;
  public Collation collation;

  private TypeInfo(int jdbcType, String charset, int length, byte precision, byte scale, String typeName)
  {
    this.jdbcType = jdbcType;
    this.charset = charset;
    this.length = length;
    this.precision = precision;
    this.scale = scale;
    this.typeName = typeName;
  }

  public static TypeInfo create(int jdbcType, String charset, int length, byte precision, byte scale, String typeName)
  {
    return new TypeInfo(jdbcType, charset, length, precision, scale, typeName);
  }
}
