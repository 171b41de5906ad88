package VelreBex;

/**
 * A query spec made from another (a copy of its clauses) for a rewrite rule to change; Immediate marks the level
 * a rule computes at once, None one it leaves as it is.
 */
public class DerivedQuery extends UnaryNode
{
  public enum Mode
  {
    Immediate, None
  }

  private final Mode mode;

  public DerivedQuery(UnaryNode child, boolean distinct, Mode mode)
  {
    super(child.getText());
    this.mode = mode;
    this.distinct = distinct || child.distinct;
    columns = new ExprList<FunctionCall>(child.columns);
    tables = new ExprList<TableRef>(child.tables);
    where = child.where;
    groupBy = new ExprList<Expression>(child.groupBy);
    groupByModifier = child.groupByModifier;
    having = child.having;
    orderBy = new ExprList<OrderItem>(child.orderBy);
    limit = child.limit;
    offset = child.offset;
    alias = child.alias;
  }

  public Mode getMode() { return mode; }
}
