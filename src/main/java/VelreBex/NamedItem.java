package VelreBex;

/** An item found by its name or its alias. */
public interface NamedItem
{
    String getName();

    String getAlias();
}
