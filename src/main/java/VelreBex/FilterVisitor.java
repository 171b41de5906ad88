package VelreBex;

/**
 * A visitor that conditions hand on to their parts (NotExpression.pushDown).
 */
public interface FilterVisitor
{
}
