package VelreBex;

import java.util.Map;
import java.util.TreeMap;

/**
 * A table of formatters by name (without regard to case). As a formatter itself it takes the name of one and
 * hands it the parameters as its values.
 */
class FunctionTable implements Evaluable
{
  private final Map<String, Evaluable> formatters = new TreeMap<String, Evaluable>(String.CASE_INSENSITIVE_ORDER);

  public void register(String name, Evaluable formatter) { formatters.put(name, formatter); }

  @Override
  public String evaluate(String name, String[] params) throws RemoteException
  {
    Evaluable formatter = formatters.get(name);
    if (formatter == null) throw ErrorFactory.create("Formatter", "Unknown formatter: {0}.", new Object[] { name });
    return formatter.evaluate(params, new String[0]);
  }
}
