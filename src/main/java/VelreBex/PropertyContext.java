package VelreBex;

/**
 * A connection whose Other property may carry settings for the socket component.
 */
interface PropertyContext extends ConnectionContext
{
}
