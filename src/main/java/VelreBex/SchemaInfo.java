package VelreBex;

import java.util.List;

/**
 * A schema of a catalog (DatabaseMetaData.getSchemas).
 */
public class SchemaInfo
{
    public final String catalog;
    public final String schema;
    public final List<String> properties;

    public SchemaInfo(String catalog, String schema, List<String> properties)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.properties = properties;
    }
}
