package VelreBex;

import java.util.ArrayList;

/**
 * Forward-only results of one statement read through a RowStreamReader. columnInfos describes the
 * current result and is empty when that result has no columns.
 */
class CursorResult extends ValueConverter implements QueryResult, OutputResult, RowResult
{
    private final RowStreamReader reader;
    private final PrivilegeInfo[] privileges;
    private ResultColumn[] columnInfos;
    private SchemaContext context;
    
    protected CursorResult(final RowStreamReader reader, final TypeMapping mapping, final PrivilegeInfo[] privileges, final SchemaContext context, final LoginSettings settings) throws Exception {
        super(new TypeMapper(mapping), settings);
        this.reader = reader;
        this.privileges = privileges;
        this.context = context;
        // With no metadata the column array is empty rather than null, so the length checks need
        // no null test.
        if (reader.getColumnMetadata().length > 0) {
            this.columnInfos = ColumnFactory.createColumns(context, reader.getColumnMetadata(), super.session);
        }
        else {
            this.columnInfos = new ResultColumn[0];
        }
    }
    
    @Override
    public boolean nextResult() throws Exception {
        // Columns are rebuilt only when another result follows; on false the last result's columns
        // stay.
        final boolean fetchRow = this.reader.fetchRow();
        if (fetchRow) {
            this.columnInfos = ColumnFactory.createColumns(this.context, this.reader.getColumnMetadata(), super.session);
        }
        return fetchRow;
    }
    
    @Override
    public boolean isResultSet() {
        return this.columnInfos.length > 0;
    }
    
    @Override
    public PrivilegeInfo[] getPrivileges() {
        return this.privileges;
    }
    
    @Override
    public Object getOutputParameter(String name, final int sqlType) throws Exception {
        // skip the remaining results before reading the tokens
        while (this.reader.fetchRow()) {}
        final ArrayList list = new ArrayList();
        // Returns null when no parameter token matches the name.
        QueryHelper.filterTokensByType(172, this.reader.getTokens(), list);
        for (final Token token : (ArrayList<Token>)list) {
            final ParameterToken parameter = (ParameterToken)token;
            // A name without a leading '@' gets one, so "x" and "@x" find the same parameter; case
            // is ignored.
            if (!StringUtil.isNullOrEmpty(name) && name.charAt(0) != '@') {
                name = "@" + name;
            }
            if (StringUtil.equalsIgnoreCase(parameter.name, name)) {
                return parameter.value;
            }
        }
        return null;
    }
    
    @Override
    public Object getReturnValue(final int sqlType) throws Exception {
        while (this.reader.fetchRow()) {}
        final ArrayList list = new ArrayList();
        QueryHelper.filterTokensByType(121, this.reader.getTokens(), list);
        // Only the first matching token counts; the result is null when the statement returned
        // none.
        if (list.size() > 0) {
            return ((ReturnStatusToken)list.get(0)).value;
        }
        return null;
    }
    
    @Override
    public boolean isScrollable() throws Exception {
        return false;
    }
    
    @Override
    public boolean next() throws Exception {
        return this.reader.readRow();
    }
    
    @Override
    public boolean moveTo(final int n) throws Exception {
        return false;
    }
    
    @Override
    public void close() throws Exception {
        this.reader.close();
    }
    
    @Override
    public ColumnInfo[] getColumns() throws Exception {
        return this.columnInfos;
    }
    
    @Override
    public Object getValue(final int n) throws Exception {
        // n is a 0-based index into columnInfos; the value is converted to the column's own type.
        return this.getValueAs(n, this.columnInfos[n].getType());
    }
    
    @Override
    public Object getValueAs(final int n, final int type) throws Exception {
        final ResultColumn column = this.columnInfos[n];
        return this.convert(this.reader.getValue(n), column, type);
    }
    
    @Override
    public int getColumnCount() {
        return this.columnInfos.length;
    }
    
    @Override
    public int getUpdateCount() {
        // Returns -1 while the current result has columns; otherwise the reader's count.
        return (this.columnInfos.length > 0) ? -1 : this.reader.getUpdateCount();
    }
    
    /**
     * Does nothing; no listener is kept.
     */
    @Override
    public void setListener(final ResultListener listener) {
    }
    
    @Override
    protected LoginSettings getSession() {
        return this.reader.settings;
    }
}
