package VelreBex;

/**
 * Rewrites the text of a statement before it is read (SystemQueryRewriter's system table queries).
 */
interface SqlRewriter
{
  String rewrite(String sql);
}
