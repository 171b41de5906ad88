package VelreBex;

import java.util.List;

/** A rewriter that plans a statement (its target) under a context of type T. */
public class BaseRewriter<T> extends QueryRewriter
{
  public BaseRewriter(QueryRewriter root, List<Exception> errors)
  {
    super(root, errors);
  }

  public SelectStatement getTarget() { return getStatement(); }
}
