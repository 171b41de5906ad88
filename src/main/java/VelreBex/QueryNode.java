package VelreBex;

/**
 * A statement with its text, as a rewrite gives it back; equal to another statement of the same text.
 */
class QueryNode extends BatchItem
{
  QueryNode(String sql, SelectStatement statement, StatementKind kind)
  {
    super(sql, statement, kind);
  }

  @Override
  public boolean equals(Object other)
  {
    return other instanceof BatchItem && StringUtil.equalsIgnoreCase(getText(), ((BatchItem) other).getText());
  }

  @Override
  public int hashCode()
  {
    return getText() == null ? 0 : getText().toLowerCase().hashCode();
  }
}
