package VelreBex;

/**
 * What batch items are grouped by when a batch is traced: their kind and SQL text.
 */
public final class BatchGroupKey
{
  private final StatementKind kind;
  private final String sql;

  public BatchGroupKey(StatementKind kind, String sql)
  {
    this.kind = kind;
    this.sql = sql;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof BatchGroupKey && ((BatchGroupKey) o).kind == kind
        && (sql == null ? ((BatchGroupKey) o).sql == null : sql.equals(((BatchGroupKey) o).sql));
  }

  @Override
  public int hashCode()
  {
    return (sql == null ? 0 : sql.hashCode()) * 31 + (kind == null ? 0 : kind.hashCode());
  }

  /** The SQL text, as the batch trace names the group. */
  @Override
  public String toString()
  {
    return sql == null ? String.valueOf(kind) : sql;
  }
}
