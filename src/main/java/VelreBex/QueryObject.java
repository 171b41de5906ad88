package VelreBex;

/**
 * A part of a statement that is not an expression: the base of the ALTER TABLE actions.
 */
public abstract class QueryObject
{
}
