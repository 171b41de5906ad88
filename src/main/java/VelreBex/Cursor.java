package VelreBex;

/**
 * The results of an executed statement, read row by row: a result set, or an update count.
 */
public interface Cursor
{
    boolean next() throws Exception;

    /** Goes to the row; these cursors read forward only, unless they say otherwise. */
    default boolean moveTo(int row) throws Exception
    {
        return false;
    }

    default boolean isScrollable() throws Exception
    {
        return false;
    }

    void close() throws Exception;

    ColumnInfo[] getColumns() throws Exception;

    int getColumnCount() throws Exception;

    Object getValue(int index) throws Exception;

    Object getValueAs(int index, int sqlType) throws Exception;

    int getUpdateCount() throws Exception;

    boolean nextResult() throws Exception;

    boolean isResultSet() throws Exception;

    /** Hands the cursor's events to the listener; these cursors send none, unless they say otherwise. */
    default void setListener(ResultListener listener) throws Exception
    {
    }

    /** Sets how many rows {@link #advance} moves by default; these cursors move one row at a time. */
    default void setStep(int step)
    {
        if (step != 1) throw new UnsupportedOperationException("The cursor moves one row at a time.");
    }

    /** Sets the most rows to read, -1 for no limit; these cursors read all their rows. */
    default void setLimit(int limit)
    {
        if (limit != -1) throw new UnsupportedOperationException("The cursor reads all its rows.");
    }

    /** {@link #setListener} under the name that the operation fetchers use. */
    default void setEventHandler(CursorEventHandler handler) throws Exception
    {
        setListener(handler);
    }

    /** Whether reading has stopped: the cursor gives no rows (it holds an update count). */
    default boolean isStopped()
    {
        try
        {
            return !isResultSet();
        }
        catch (Exception e)
        {
            throw new OperationException("Cursor", e.getMessage(), e);
        }
    }

    /** Moves count rows ahead (-1: one step); false once past the last row. */
    default boolean advance(int count)
    {
        try
        {
            boolean moved = true;
            for (int i = 0; moved && i < Math.max(count, 1); i++) moved = next();
            return moved;
        }
        catch (Exception e)
        {
            throw new OperationException("Cursor", e.getMessage(), e);
        }
    }

    /** The current row's values as text by column name; null values are left out. */
    default SettingsStore getRow()
    {
        try
        {
            SettingsStore row = new SettingsStore();
            ColumnInfo[] columns = getColumns();
            for (int i = 0; i < columns.length; i++)
            {
                Object value = getValue(i);
                if (value != null) row.put(columns[i].getName(), value.toString());
            }
            return row;
        }
        catch (Exception e)
        {
            throw new OperationException("Cursor", e.getMessage(), e);
        }
    }
}
