package VelreBex;

/**
 * Where a node being translated stands: the clause of its query.
 */
public class TranslationContext
{
  public ClauseType clause;

  public TranslationContext(ClauseType clause)
  {
    this.clause = clause;
  }
}
