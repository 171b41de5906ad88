package VelreBex;

/**
 * The string helpers of {@link StringUtil}, under the name that the codec and engine files use.
 */
public class ExceptionFormatter extends StringUtil
{
}
