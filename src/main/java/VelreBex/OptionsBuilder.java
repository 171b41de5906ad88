package VelreBex;

/**
 * Builds QueryOptions.
 */
public class OptionsBuilder
{
  private final QueryOptions options = new QueryOptions();

  public OptionsBuilder set(Object option, Object value)
  {
    options.values.put(String.valueOf(option), value);
    return this;
  }

  public QueryOptions build() { return options; }
}
