package VelreBex;

/**
 * A step that prepares a read statement before it is written; each hands the item on to the next.
 */
abstract class QueryProcessor
{
  protected final QueryProcessor next;
  protected TraceLogger logger;
  protected String source;

  protected QueryProcessor(QueryProcessor next)
  {
    this.next = next;
  }

  public abstract BatchItem process(BatchItem batch);
}
