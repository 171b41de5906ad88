package VelreBex;

/**
 * The string helpers of {@link StringUtil}, under the name the connection files use.
 */
public class TextUtil extends StringUtil
{
}
