package VelreBex;

/**
 * A side of a range predicate as the engine compares it: {@link Interval} is the one kind.
 */
interface BaseInterval extends ComparableValue
{
}
