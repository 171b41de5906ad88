/*
 * Runs as one step of a query processor chain. It reads normalization options from the settings
 * registry and applies them to each batch. It logs any failure instead of throwing it. It then
 * hands the batch to the next processor, or returns it when no processor follows.
 */
package VelreBex;

final class NormalizingDecorator
  extends QueryProcessor
{
  public NormalizingDecorator(QueryProcessor inner)
  {
    super(inner);
  }
  
  @Override
  public BatchItem process(BatchItem batch)
  {
    QueryOptions normalizeOptions = QueryOptions.parse(
      SettingsRegistry.instance.getValue(ConnectionProperty.NormalizationOptions, new String[0]));
    // Normalization is skipped when parsing yields null, but the batch still moves on.
    if (normalizeOptions != null) {
      try
      {
        batch.applyOptions(normalizeOptions, null);
      }
      catch (Exception ex)
      {
        // Logging happens only when a logger is set, and the batch continues down the chain either
        // way.
        if (logger != null) {
          logger.log(2, source, 
            ExceptionFormatter.describe(ex));
        }
      }
    }
    if (next != null) {
      return next.process(batch);
    }
    return batch;
  }
}
