package VelreBex;

/**
 * {@link Cursor} under the name that the failover and no-op connections and CursorResult use.
 */
public interface QueryResult extends Cursor
{
}
