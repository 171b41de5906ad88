/*
 * Callback contract for reporting column flags, column and name descriptions, value lists, skipped
 * rows and blob bytes to a consumer.
 */
package VelreBex;

public interface ColumnReader {
    void getFlagsAt(int index, boolean[] out);

    void skipRow(int row);

    void describeColumn(String name, int type, int size, String typeName, boolean[] flags);

    void describeNames(String[] names, boolean[] flags);

    void describeValues(int count, String[] values);

    void writeBlob(byte[] out, String columnName, long offset, int length);
}
