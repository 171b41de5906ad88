/*
 * Mutable record for one index entry: seven text fields held in TextBuffer objects, plus a size
 * and a flag word. The constructor creates each buffer once, and reset clears them in place, so
 * one instance can be refilled entry after entry. The table and column names can only be set, not
 * read back. clone gives the copy its own TextBuffer objects; otherwise the shallow field copy
 * would leave both objects sharing one set of buffers.
 */
package VelreBex;

public class IndexMetadata implements Cloneable {
    private TextBuffer tableName;
    private TextBuffer columnName;
    private TextBuffer indexName;
    private TextBuffer columnDetail;
    private TextBuffer remarks;
    private TextBuffer notes;
    private TextBuffer typeName;
    private long size;
    private int flags;

    public IndexMetadata() {
        this.tableName = new TextBuffer();
        this.columnName = new TextBuffer();
        this.indexName = new TextBuffer();
        this.columnDetail = new TextBuffer();
        this.remarks = new TextBuffer();
        this.notes = new TextBuffer();
        this.typeName = new TextBuffer();
        // reset runs only after every buffer exists, because it calls clear on each of them; it
        // also zeroes size and flags.
        this.reset();
    }

    /**
     * Clears the buffers in place rather than replacing them, so the buffer objects stay owned by
     * this instance across reuse.
     */
    public void reset() {
        this.size = 0L;
        this.flags = 0;
        this.tableName.clear();
        this.columnName.clear();
        this.indexName.clear();
        this.columnDetail.clear();
        this.remarks.clear();
        this.notes.clear();
        this.typeName.clear();
    }

    public void setTableName(String value) {
        this.tableName.set(value);
    }

    public void setColumnName(String value) {
        this.columnName.set(value);
    }

    public String getIndexName() {
        return this.indexName.get();
    }

    public void setIndexName(String value) {
        this.indexName.set(value);
    }

    public String getColumnDetail() {
        return this.columnDetail.get();
    }

    public void setColumnDetail(String value) {
        this.columnDetail.set(value);
    }

    public String getRemarks() {
        return this.remarks.get();
    }

    public void setRemarks(String value) {
        this.remarks.set(value);
    }

    public String getNotes() {
        return this.notes.get();
    }

    public void setNotes(String value) {
        this.notes.set(value);
    }

    public String getTypeName() {
        return this.typeName.get();
    }

    public void setTypeName(String value) {
        this.typeName.set(value);
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so until the lines below run, each buffer field of
        // the copy still points at this object's buffer.
        IndexMetadata copy = (IndexMetadata) super.clone();
        (copy.tableName = new TextBuffer()).replaceWith(this.tableName);
        (copy.columnName = new TextBuffer()).replaceWith(this.columnName);
        (copy.indexName = new TextBuffer()).replaceWith(this.indexName);
        (copy.columnDetail = new TextBuffer()).replaceWith(this.columnDetail);
        (copy.remarks = new TextBuffer()).replaceWith(this.remarks);
        (copy.notes = new TextBuffer()).replaceWith(this.notes);
        (copy.typeName = new TextBuffer()).replaceWith(this.typeName);
        // Every buffer field of the copy has been replaced here; size and flags were already
        // copied by value.
        return copy;
    }
}
