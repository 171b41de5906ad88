package VelreBex;

/**
 * What a REPLICATE's status row records of it: where it reads (the source: the Server and Database of the
 * connection), where it writes (the destination its executor records in the connection's ReplicateDestination
 * property; none when it writes to the source), which REPLICATE it is (the table its query reads), the id of
 * the three together, and its query as T-SQL text. The status tables call these under several names.
 */
final class SqlHelper
{
  static final String DESTINATION = "ReplicateDestination";

  private SqlHelper()
  {
  }

  static String getSource(PropertyBag bag)
  {
    String server = bag.getProperty("Server"), database = bag.getProperty("Database");
    return StringUtil.isNullOrEmpty(database) ? server : server + "/" + database;
  }

  static String sourceName(SqlConnection connection)
  {
    return getSource(connection);
  }

  static String getSourceName(SqlConnection connection)
  {
    return getSource(connection);
  }

  static String getDestination(PropertyBag bag)
  {
    String destination = bag.getProperty(DESTINATION);
    return StringUtil.isNullOrEmpty(destination) ? null : destination;
  }

  static String destinationName(SqlConnection connection)
  {
    return getDestination(connection);
  }

  static String getDestinationName(SqlConnection connection)
  {
    return getDestination(connection);
  }

  static String getReplicateId(SelectQuery query)
  {
    return query.getTable() == null ? null : query.getTable().getName();
  }

  static String replicateId(SelectQuery query)
  {
    return getReplicateId(query);
  }

  /** The parts that are there, joined by |. */
  static String buildId(String replicateId, String source, String destination)
  {
    StringBuilder sb = new StringBuilder(StringUtil.orDefault(replicateId, ""));
    if (source != null) sb.append('|').append(source);
    if (destination != null) sb.append('|').append(destination);
    return sb.toString();
  }

  static String makeId(String replicateId, String source, String destination)
  {
    return buildId(replicateId, source, destination);
  }

  /** The query's tree. */
  static ExprNode2 toStatement(SelectQuery query)
  {
    return query.getQuery();
  }

  static ExprNode2 buildQuery(SelectQuery query)
  {
    return toStatement(query);
  }

  static ExprNode2 render(SelectQuery query)
  {
    return toStatement(query);
  }

  /** The tree as T-SQL text. */
  static String toSql(ExprNode2 statement) throws Exception
  {
    return SettingsHolder.getInstance().renderStatement(statement);
  }

  static String quote(ExprNode2 statement) throws Exception
  {
    return toSql(statement);
  }

  static String toQueryText(ExprNode2 statement) throws Exception
  {
    return toSql(statement);
  }
}
