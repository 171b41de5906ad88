package VelreBex;

/**
 * A schema of a catalog (DatabaseMetaData.getSchemas).
 */
public class SchemaInfo
{
    public final String catalog;
    public final String schema;
    public final String description;

    public SchemaInfo(String catalog, String schema, String description)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.description = description;
    }
}
