package VelreBex;

/**
 * A search condition, as the rewrite rules name the slot type; every Condition is one.
 */
public abstract class SearchCondition extends ExpressionNode
{
}
