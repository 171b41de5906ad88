package VelreBex;

/**
 * The connection as the TDS session sees it: its properties, read by name without regard to case.
 */
interface ConnectionContext
{
    String getProperty(String name);
}
