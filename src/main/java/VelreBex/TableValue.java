package VelreBex;

/**
 * The rows of a table-valued parameter.
 */
interface TableValue
{
    int getColumnCount();

    String getColumnName(int index);

    int getRowCount();

    Object[] getRow(int index);
}
