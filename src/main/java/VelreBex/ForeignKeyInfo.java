package VelreBex;

import java.util.List;

/**
 * A column of an index (DatabaseMetaData.getIndexInfo), under the name the connection files give it.
 */
public class ForeignKeyInfo
{
    public final String catalog;
    public final String schema;
    public final String table;
    public final String indexName;
    public final String columnName;
    public final boolean unique;
    public final boolean primaryKey;
    public final int type;
    public final String collation;
    public final int position;
    public final List<String> properties;

    public ForeignKeyInfo(String catalog, String schema, String table, String indexName, String columnName, boolean unique, boolean primaryKey, int type, String collation, int position, List<String> properties)
    {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.indexName = indexName;
        this.columnName = columnName;
        this.unique = unique;
        this.primaryKey = primaryKey;
        this.type = type;
        this.collation = collation;
        this.position = position;
        this.properties = properties;
    }
}
