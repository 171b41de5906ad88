package VelreBex;

import java.util.List;

/**
 * A table or view (DatabaseMetaData.getTables), under the name the connection files give it.
 */
public class ProcedureInfo
{
    private final String catalog;
    private final String schema;
    private final String tableName;
    public final String tableType;
    public final String typeName;
    public final String remarks;
    public final boolean system;
    public final List<String> properties;

    public ProcedureInfo(String catalog, String schema, String tableName, String tableType, String typeName, String remarks, boolean system, List<String> properties)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.tableName = tableName;
        this.tableType = tableType;
        this.typeName = typeName;
        this.remarks = remarks;
        this.system = system;
        this.properties = properties;
    }

    public String getCatalog() { return this.catalog; }

    public String getSchema() { return this.schema; }

    public String getTableName() { return this.tableName; }
}
