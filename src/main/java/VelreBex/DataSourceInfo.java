/*
 * Holds a data source's catalog, schema and table names in TextBuffer objects, plus a uniqueness
 * flag and a length; only the table name can be read back.
 */
package VelreBex;

public class DataSourceInfo implements Cloneable {
    private TextBuffer catalogName;
    private TextBuffer schemaName;
    private boolean unique;
    private long length;
    private TextBuffer tableName;

    public DataSourceInfo() {
        this.catalogName = new TextBuffer();
        this.schemaName = new TextBuffer();
        this.tableName = new TextBuffer();
        this.unique = false;
        this.length = 0L;
    }

    public DataSourceInfo(String catalogName, String schemaName, boolean unique, long length, String tableName) {
        this.catalogName = new TextBuffer();
        this.schemaName = new TextBuffer();
        this.tableName = new TextBuffer();
        this.catalogName.set(catalogName);
        this.schemaName.set(schemaName);
        this.unique = unique;
        this.length = length;
        this.tableName.set(tableName);
    }

    public String getTableName() {
        return this.tableName.get();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares its three TextBuffer objects
        // with the original, and a set on one shows in both.
        return super.clone();
    }
}
