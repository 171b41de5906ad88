package VelreBex;

/**
 * One statement of a traced batch: where its result stands in the batch and the table it changes.
 */
final class BatchEntry
{
  final int offset;
  final TableRef table;

  BatchEntry(int offset, TableRef table)
  {
    this.offset = offset;
    this.table = table;
  }
}
