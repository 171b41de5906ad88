package VelreBex;

/**
 * The owner of a component, which the component reports to.
 */
public interface Handler
{
}
