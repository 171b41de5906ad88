package VelreBex;

import java.util.List;

/**
 * A stored procedure (DatabaseMetaData.getProcedures), under the name the connection files give it.
 */
public class StatisticInfo
{
    public final String catalog;
    public final String schema;
    public final String name;
    public final String type;
    public final String remarks;
    public final List<String> properties;

    public StatisticInfo(String catalog, String schema, String name, String type, String remarks, List<String> properties)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.remarks = remarks;
        this.properties = properties;
    }
}
