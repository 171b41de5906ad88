package VelreBex;

/**
 * A request message being written; finishing it sends what is left.
 */
interface RequestWriter
{
    void finish() throws Exception;
}
