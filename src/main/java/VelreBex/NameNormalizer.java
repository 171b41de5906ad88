package VelreBex;

/** Normalizes the names items are looked up by (StringUtil.normalize). */
public class NameNormalizer extends StringUtil
{
}
