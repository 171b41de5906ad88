package VelreBex;

/**
 * Base of the cursors that walk a schema while the elements of a document are matched to it.
 */
public abstract class CursorBase
{
}
