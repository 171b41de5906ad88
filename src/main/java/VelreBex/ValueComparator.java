package VelreBex;

/**
 * The order of the query engine's entries (bounds, schema entries), under the name the engine gives it.
 */
interface ValueComparator extends java.util.Comparator<Object>
{
}
