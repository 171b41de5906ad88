package VelreBex;

/**
 * The connection as the TDS session sees it: its properties, read by name without regard to case.
 */
interface ConnectionContext
{
    String getProperty(String name);

    /** Keeps a value under the name for the rest of the connection (null removes it). */
    void setProperty(String name, String value);

    /** {@link #getProperty} under the name the OAuth code uses. */
    default String get(String name)
    {
        return getProperty(name);
    }
}
