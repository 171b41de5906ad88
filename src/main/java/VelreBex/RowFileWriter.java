package VelreBex;

/**
 * Writes rows to a local file that a COPY batch uploads: open, a row of values (by their java.sql.Types column
 * types) at a time, close.
 */
interface RowFileWriter
{
    void open() throws Exception;

    void writeRow(Object[] values, int[] types) throws Exception;

    void close() throws Exception;
}
