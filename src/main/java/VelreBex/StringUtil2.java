package VelreBex;

/** The string helpers of {@link StringUtil}, under the name the engine's scope files use. */
class StringUtil2 extends StringUtil
{
}
