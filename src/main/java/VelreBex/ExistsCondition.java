package VelreBex;

/**
 * EXISTS (query).
 */
public class ExistsCondition extends Condition
{
  private final ExprNode2 query;

  public ExistsCondition(ExprNode2 query)
  {
    this.query = query;
  }

  public ExprNode2 getQuery() { return query; }
}
