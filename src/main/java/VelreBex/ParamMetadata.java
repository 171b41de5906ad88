package VelreBex;

/**
 * A procedure parameter as an RPC request sends it: name, type, value and status flags (1: output).
 */
public class ParamMetadata
{
  public String name;
  public TypeInfo typeInfo;
  public Object value;
  public int flags;
  public String userTypeName;
}
