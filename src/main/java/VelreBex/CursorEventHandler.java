package VelreBex;

/**
 * {@link ResultListener} under the name that the operation fetchers use.
 */
interface CursorEventHandler extends ResultListener
{
}
