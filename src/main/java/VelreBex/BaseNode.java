package VelreBex;

/**
 * The base of the nodes of a parsed JSON or XML document; nodes can be cloned.
 */
public abstract class BaseNode implements Cloneable
{
}
