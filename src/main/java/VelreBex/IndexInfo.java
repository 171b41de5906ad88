package VelreBex;

import java.util.List;

/**
 * A column of a foreign key, primary side and foreign side (DatabaseMetaData.getImportedKeys and
 * getExportedKeys), under the name the connection files give it.
 */
public class IndexInfo
{
    public final short keySeq;
    public final String pkCatalog;
    public final String pkSchema;
    public final String pkTable;
    public final String pkColumn;
    public final String fkCatalog;
    public final String fkSchema;
    public final String fkTable;
    public final String fkColumn;
    public final String pkName;
    public final String fkName;
    public final int deferrability;
    public final List<String> properties;

    public IndexInfo(short keySeq, String pkCatalog, String pkSchema, String pkTable, String pkColumn, String fkCatalog, String fkSchema, String fkTable, String fkColumn, String pkName, String fkName, int deferrability, List<String> properties)
    {
        this.keySeq = keySeq;
        this.pkCatalog = pkCatalog;
        this.pkSchema = pkSchema;
        this.pkTable = pkTable;
        this.pkColumn = pkColumn;
        this.fkCatalog = fkCatalog;
        this.fkSchema = fkSchema;
        this.fkTable = fkTable;
        this.fkColumn = fkColumn;
        this.pkName = pkName;
        this.fkName = fkName;
        this.deferrability = deferrability;
        this.properties = properties;
    }
}
