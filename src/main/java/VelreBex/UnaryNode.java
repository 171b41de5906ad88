package VelreBex;

/**
 * One SELECT query spec. Its two condition slots, WHERE and HAVING, are also its first and second.
 */
public class UnaryNode extends ExprNode2
{
  public UnaryNode(String text)
  {
    super(text);
  }

  public ExprList<TableRef> getTables() { return tables; }

  public ExprList<TableRef> getFromList() { return tables; }

  public void setTables(ExprList<TableRef> tables) { this.tables = tables; }

  public TableRef getSource() { return getTable(); }

  public ExpressionNode getFirst() { return where; }

  public void setFirst(ExpressionNode first) { where = (Condition) first; }

  public ExpressionNode getSecond() { return having; }

  public void setSecond(ExpressionNode second) { having = (Condition) second; }
}
