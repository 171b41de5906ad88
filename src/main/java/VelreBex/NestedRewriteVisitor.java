package VelreBex;

import java.util.List;

/**
 * Runs a pass over the queries nested in a statement (derived tables, CTEs, subqueries); what goes wrong is
 * collected in errors.
 */
class NestedRewriteVisitor extends QueryVisitor
{
  private final QueryRewriter pass;
  private final List<Exception> errors;
  private final MetadataSource source;

  NestedRewriteVisitor(QueryRewriter pass, List<Exception> errors, MetadataSource source)
  {
    this.pass = pass;
    this.errors = errors;
    this.source = source;
  }

  @Override
  protected void visitQuery(ExprNode2 q) throws Exception
  {
    if (scopes.empty())
    {
      super.visitQuery(q);
      return;
    }
    try
    {
      pass.rewrite(q, source);
    }
    catch (Exception e)
    {
      errors.add(e);
    }
  }
}
