package VelreBex;

/**
 * Writes result set metadata and rows.
 */
public interface ResultSetWriter
{
  /**
   * Write null-mask information.
   */
  void writeNullMask(int count, boolean[] mask);

  /**
   * Write the number of columns following.
   *
   * @param count  the number of columns.
   */
  void writeCount(int count);

  /**
   * Write information about the next column to follow.
   */
  void writeColumnDefinition(String qual, int index, int type, String clazz, boolean[] extended);

  /**
   * Write a row with the value strings and flags provided.
   *
   * @param values  values of the row.
   * @param nulls   flags for the values in the row.
   */
  void writeRow(String[] values, boolean[] nulls);

  void writeBlob(byte[] bytes, String qual, long index, int size);
}
