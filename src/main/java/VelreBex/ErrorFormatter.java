package VelreBex;

/**
 * The string helpers of {@link StringUtil}, under the name that the socket files use.
 */
class ErrorFormatter extends StringUtil
{
}
