package VelreBex;

/**
 * A {@link MetadataProvider} that a script session finds by name among its operations.
 */
interface Operation extends MetadataProvider
{
}
