package VelreBex;

/**
 * Is told about the rows of a {@link Cursor}; a cursor may ignore it.
 */
public interface ResultListener
{
}
