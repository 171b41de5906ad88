/*
 * Package-private subclass of SessionAdapterBase that adds no members of its own.
 */
package VelreBex;

class SessionAdapter extends SessionAdapterBase
{
}
