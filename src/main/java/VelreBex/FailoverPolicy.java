package VelreBex;

/**
 * Decides whether a failure of a data connection is failed over: the connection closed and opened again, and the
 * call made once more.
 */
public interface FailoverPolicy
{
    boolean handleFailure(Exception failure, MetadataConnection connection);
}
