package VelreBex;

/**
 * The TYPE_INFO of an XML column: whether a schema collection is bound, and which.
 */
public class XmlInfo
{
  public final int schemaPresent;
  public final String databaseName;
  public final String ownerSchema;
  public final String schemaCollection;

  public XmlInfo(int schemaPresent, String databaseName, String ownerSchema, String schemaCollection)
  {
    this.schemaPresent = schemaPresent;
    this.databaseName = databaseName;
    this.ownerSchema = ownerSchema;
    this.schemaCollection = schemaCollection;
  }
}
