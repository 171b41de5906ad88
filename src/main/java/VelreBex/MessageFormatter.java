package VelreBex;

/**
 * {@link ErrorFactory}'s message formatting under the name the session files use.
 */
public class MessageFormatter extends ErrorFactory
{
}
