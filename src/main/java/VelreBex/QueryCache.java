package VelreBex;

import java.util.Hashtable;

/**
 * The last query run on a connection for each table it reads, with its result.
 */
final class QueryCache
{
  private final Hashtable<String, Object[]> queries = new Hashtable<String, Object[]>();

  /** Keeps the query and its result under the table (nothing for a query without a table). */
  void register(TableRef table, BatchItem query, Cursor result)
  {
    if (table != null && table.getName() != null) queries.put(table.getName().toLowerCase(), new Object[] { query, result });
  }
}
