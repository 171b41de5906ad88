package VelreBex;

/**
 * An expression of a statement, under the name some mappers give their result: every {@link Expression} is one.
 */
public interface ExprNode
{
}
