/*
 * Creates query results on a connection, either from SQL text with a result-set type or from a
 * batch item.
 */
package VelreBex;

public interface QueryResultFactory {
  QueryResult createResult(SqlConnection connection, int resultSetType, String sql) throws Exception;
  QueryResult createResultForStatement(SqlConnection connection, BatchItem statement) throws Exception;
}
