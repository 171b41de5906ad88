package VelreBex;

/**
 * A query used as a value: (SELECT ...), also the right side of IN, ANY and ALL.
 */
public class SubqueryExpression extends Expression
{
  private final ExprNode2 query;

  public SubqueryExpression(ExprNode2 query)
  {
    this.query = query;
  }

  public ExprNode2 getQuery() { return query; }
}
