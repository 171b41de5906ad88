package VelreBex;

import java.util.List;

/**
 * A column of a table's primary key (DatabaseMetaData.getPrimaryKeys).
 */
public class PrimaryKeyInfo
{
    public final short keySeq;
    public final String keyName;
    public final String catalog;
    public final String schema;
    public final String table;
    public final String columnName;
    public final List<String> properties;

    public PrimaryKeyInfo(short keySeq, String keyName, String catalog, String schema, String table, String columnName, List<String> properties)
    {
        this.keySeq = keySeq;
        this.keyName = keyName;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.columnName = columnName;
        this.properties = properties;
    }
}
