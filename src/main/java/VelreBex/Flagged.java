package VelreBex;

/**
 * Something that can be switched off for a while, such as a session that is reading a response.
 */
interface Flagged
{
    boolean isEnabled();
}
