package VelreBex;

/**
 * A parameter of an RPC request: name, TDS type and value, the status flags (0x01 output,
 * 0x08 encrypted), the user type name of a table-valued parameter, and for an encrypted
 * parameter its cipher info (the plaintext TYPE_INFO and the key block) sent after the value.
 */
public class RpcParameter
{
  public String name;
  public SqlDataType type;
  public Object value;
  public byte flags;
  public String typeName;
  public byte[] cryptoMetadata;
}
