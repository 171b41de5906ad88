package VelreBex;

/**
 * The results of the statements of a batch, one after the other: an update count or an error each.
 */
interface ResultStream
{
    boolean next() throws Exception;

    default boolean hasMore() throws Exception { return next(); }

    boolean isError();

    String getErrorMessage();

    int getUpdateCount();

    void close() throws Exception;
}
