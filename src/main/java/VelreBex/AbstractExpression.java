package VelreBex;

/**
 * A condition that hands a filter visitor on to what it holds.
 */
public abstract class AbstractExpression extends Condition
{
  public abstract void pushDown(FilterVisitor visitor) throws Exception;
}
