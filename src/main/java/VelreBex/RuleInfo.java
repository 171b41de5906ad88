package VelreBex;

import java.util.List;

/**
 * {@link ProcedureInfo} (a table) under the name that SynapseDatabaseMetaData uses.
 */
public class RuleInfo extends ProcedureInfo
{
    public RuleInfo(String catalog, String schema, String tableName, String tableType, String typeName, String remarks, boolean system, List<String> properties)
    {
        super(catalog, schema, tableName, tableType, typeName, remarks, system, properties);
    }
}
