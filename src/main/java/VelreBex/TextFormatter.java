package VelreBex;

/**
 * The text helpers of {@link StringUtil} (format puts each argument in the place of its {n}), under the name the batch files use.
 */
class TextFormatter extends StringUtil
{
}
