package VelreBex;

/**
 * The TYPE_INFO of a CLR UDT column: maximum length and the type's database, schema, name and
 * assembly.
 */
public class UdtInfo extends ValueReader
{
  public final String databaseName;
  public final String schemaName;
  public final String typeName;
  public final String assemblyName;

  public UdtInfo(int maxLength, String databaseName, String schemaName, String typeName, String assemblyName)
  {
    super(maxLength);
    this.databaseName = databaseName;
    this.schemaName = schemaName;
    this.typeName = typeName;
    this.assemblyName = assemblyName;
  }
}
