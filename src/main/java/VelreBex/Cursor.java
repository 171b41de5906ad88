package VelreBex;

/**
 * The results of an executed statement, read row by row: a result set, or an update count.
 */
public interface Cursor
{
    boolean next() throws Exception;

    boolean moveTo(int row) throws Exception;

    boolean isScrollable() throws Exception;

    void close() throws Exception;

    ColumnInfo[] getColumns() throws Exception;

    int getColumnCount() throws Exception;

    Object getValue(int index) throws Exception;

    Object getValueAs(int index, int sqlType) throws Exception;

    int getUpdateCount() throws Exception;

    boolean nextResult() throws Exception;

    boolean isResultSet() throws Exception;

    void setListener(ResultListener listener) throws Exception;
}
