package VelreBex;

import java.util.List;

/**
 * The nested-query visitor under the name the join rewrite uses.
 */
class MetadataBinder extends NestedRewriteVisitor
{
  MetadataBinder(QueryRewriter pass, List<Exception> errors, MetadataSource source)
  {
    super(pass, errors, source);
  }
}
