package VelreBex;

import java.util.Hashtable;
import java.util.List;

/**
 * A column of a result, as SynapseDatabaseMetaData.createColumns makes it from the COLMETADATA token.
 * Its properties come as a flat name/value list.
 */
class ResultColumnInfo extends ResultColumn
{
    ResultColumnInfo(int ordinal, String catalog, String schema, String table, String baseTable, String columnName, String baseColumnName, int dataType, int providerType, String typeName, int precision, int scale, boolean computed, boolean hidden, boolean unique, boolean nullable, boolean readOnly, boolean primaryKey, boolean identity, String description, String defaultValue, List<String> properties)
    {
        super(ordinal, catalog, schema, table, baseTable, columnName, baseColumnName, dataType, providerType, typeName, precision, scale, computed, hidden, unique, nullable, readOnly, primaryKey, identity, description, defaultValue, toTable(properties));
    }

    private static Hashtable<String, String> toTable(List<String> properties)
    {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (int i = 0; properties != null && i + 1 < properties.size(); i += 2) {
            if (properties.get(i) != null && properties.get(i + 1) != null) {
                table.put(properties.get(i), properties.get(i + 1));
            }
        }
        return table;
    }
}
