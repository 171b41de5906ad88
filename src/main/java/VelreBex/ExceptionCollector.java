package VelreBex;

import java.util.List;

/**
 * A rewrite pass run by an option over the statements it is for; what goes wrong is collected in errors rather
 * than thrown.
 */
abstract class ExceptionCollector
{
  protected final PredictionMode mode;
  protected final MetadataSource source;
  protected final List<Exception> errors;

  protected ExceptionCollector(PredictionMode mode, MetadataSource source, List<Exception> errors)
  {
    this.mode = mode;
    this.source = source;
    this.errors = errors;
  }

  protected abstract void visit(SelectStatement ss);

  protected abstract boolean matches(SelectStatement ss);

  // Whether the pass is for the statement: a query, when the pass has its option.
  protected boolean shouldVisit(SelectStatement ss)
  {
    return mode != null && ss instanceof ExprNode2;
  }

  // Runs the pass over the statement and the queries in it, the inner ones first.
  public void apply(SelectStatement ss) throws Exception
  {
    if (ss == null) return;
    new QueryVisitor()
    {
      @Override
      protected void visitQuery(ExprNode2 q) throws Exception
      {
        super.visitQuery(q);
        if (matches(q)) ExceptionCollector.this.visit(q);
      }
    }.visit(new BatchItem(ss.getText(), ss, ss.getKind()));
  }
}
