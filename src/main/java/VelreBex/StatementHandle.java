package VelreBex;

/**
 * A statement that a data connection prepared, handed back to it to execute and release.
 */
public interface StatementHandle
{
    StatementOptions getOptions();

    void close() throws Exception;
}
