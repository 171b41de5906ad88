package VelreBex;

/**
 * Named string values, read by name.
 */
public interface ValueLookup
{
    String getValueFor(String name);

    String[] getValueNames();
}
