/*
 * Holds the fields of one metadata entry (catalog, schema, table, column, procedure, type name,
 * remarks, label, alias) as reusable text buffers, plus an integer index. Each getter returns its
 * buffer's current text, and clear empties every buffer and zeroes the index so the same object
 * can be refilled.
 */
package VelreBex;

public class MetadataBuffer implements Cloneable
{
    private TextBuffer catalog;
    private TextBuffer schema;
    private TextBuffer table;
    private TextBuffer column;
    /**
     * The only field that is not a buffer; nothing in this class sets it except clear, which sets
     * it to 0.
     */
    private int index;
    private TextBuffer procedure;
    private TextBuffer typeName;
    private TextBuffer remarks;
    private TextBuffer label;
    private TextBuffer alias;
    
    /**
     * Creating every buffer up front keeps getters and clear from meeting a null field; index
     * starts at Java's default 0.
     */
    public MetadataBuffer() {
        this.catalog = new TextBuffer();
        this.schema = new TextBuffer();
        this.table = new TextBuffer();
        this.column = new TextBuffer();
        this.procedure = new TextBuffer();
        this.typeName = new TextBuffer();
        this.remarks = new TextBuffer();
        this.label = new TextBuffer();
        this.alias = new TextBuffer();
    }
    
    public void clear() {
        this.catalog.clear();
        this.schema.clear();
        this.table.clear();
        this.column.clear();
        this.index = 0;
        this.procedure.clear();
        this.typeName.clear();
        this.remarks.clear();
        this.label.clear();
        this.alias.clear();
    }
    
    public String getCatalog() {
        return this.catalog.getText();
    }
    
    public String getSchema() {
        return this.schema.getText();
    }
    
    public String getTable() {
        return this.table.getText();
    }
    
    public String getColumn() {
        return this.column.getText();
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public String getProcedure() {
        return this.procedure.getText();
    }
    
    public String getTypeName() {
        return this.typeName.getText();
    }
    
    public String getRemarks() {
        return this.remarks.getText();
    }
    
    public String getLabel() {
        return this.label.getText();
    }
    
    public String getAlias() {
        return this.alias.getText();
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the clone shares these TextBuffer instances and
        // clearing one object empties the other's text as well.
        return super.clone();
    }
}
