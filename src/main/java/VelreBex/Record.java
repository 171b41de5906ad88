package VelreBex;

/**
 * Base of the small value records, which copy themselves through {@code super.clone()}.
 */
public class Record implements Cloneable
{
}
