package VelreBex;

import java.util.List;

/**
 * A rewrite pass whose work is rewriteGroupOrderBy.
 */
abstract class RewritePass extends QueryRewriter
{
  protected RewritePass(RewritePass pred, List<Exception> errors)
  {
    super(pred, errors);
  }

  public abstract void rewriteGroupOrderBy(SelectStatement statement, MetadataSource metaSource) throws Exception;

  @Override
  public void rewrite(SelectStatement statement, MetadataSource source) throws Exception
  {
    super.rewrite(statement, source);
    rewriteGroupOrderBy(statement, source);
  }
}
