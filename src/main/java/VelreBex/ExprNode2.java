package VelreBex;

/**
 * A SELECT query: its select list, FROM item and clauses (each clause kept as its text). A query of several
 * parts (UNION, EXCEPT, INTERSECT) is this class; one query spec is a UnaryNode.
 */
public class ExprNode2 extends SelectStatement
{
  boolean distinct;
  Expression limit;
  Expression into;
  TableRef from;
  Expression having;
  final ExprList<Expression> columns = new ExprList<Expression>();
  final ExprList<Expression> joins = new ExprList<Expression>();
  final ExprList<Expression> groupBy = new ExprList<Expression>();
  final ExprList<Expression> orderBy = new ExprList<Expression>();

  public ExprNode2(String text)
  {
    super(text, StatementKind.SELECT);
  }

  public TableRef getFrom() { return from; }

  public Expression getInto() { return into; }

  public boolean isDistinct() { return distinct; }

  public ExprList<Expression> getColumns() { return columns; }

  public boolean isSelectAll() { return columns.size() == 1 && "*".equals(columns.get(0).toString()); }

  public ExprList<Expression> getJoins() { return joins; }

  public ExprList<Expression> getGroupBy() { return groupBy; }

  public ExprList<Expression> getOrderBy() { return orderBy; }

  public Expression getHaving() { return having; }

  public Expression getLimit() { return limit; }
}
