package VelreBex;

/** Base of the session adapters (SessionAdapter). */
class SessionAdapterBase
{
}
