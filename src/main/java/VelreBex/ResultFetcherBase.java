package VelreBex;

import java.util.Hashtable;
import java.util.List;

/**
 * Runs a target with parameters through the script session of a scope (its object "request") and fetches the rows
 * it gives.
 */
abstract class ResultFetcherBase
{
  protected final ExecutionContext context;
  protected final Object target;
  protected final Hashtable parameters;
  protected final FeedRequest engine;

  protected ResultFetcherBase(ExecutionContext context, VariableScope varScope, Object target, Hashtable parameters)
  {
    this.context = context;
    this.target = target;
    this.parameters = parameters;
    this.engine = (FeedRequest) varScope.getObject("request");
  }

  /** Runs the target. */
  public abstract void open() throws Exception;

  /** The rows the target gave. */
  public abstract List<SettingsStore> fetchAll() throws OperationException;
}
