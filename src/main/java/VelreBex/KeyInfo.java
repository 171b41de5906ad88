package VelreBex;

/**
 * A key of an {@link IndexedValue}, as {@link IndexedValue#getKeys} lists them.
 */
interface KeyInfo
{
}
