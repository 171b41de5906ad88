package VelreBex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

/**
 * A feed-based operation: the feeds' configurations by {@link FeedUtil#toKey} of their URL, the body it sends and the
 * response text the loaded feeds give.
 */
public class FeedRequest
{
  public Hashtable<String, FeedConfig> configs = new Hashtable<String, FeedConfig>();
  public final StringBuilder response = new StringBuilder();
  private final RequestBody requestBody = new RequestBody();

  public RequestBody getRequestBody()
  {
    return requestBody;
  }

  private int location;
  private final java.util.ArrayList<ParseElement> elements = new java.util.ArrayList<ParseElement>();

  /** Records the script position being run. */
  public void setLocation(int location)
  {
    this.location = location;
  }

  public int getLocation()
  {
    return location;
  }

  /** Pushes the element being run. */
  public void addElement(ParseElement element)
  {
    elements.add(element);
  }

  /** Pops the element once it has run. */
  public void removeElement(ParseElement element)
  {
    elements.remove(elements.lastIndexOf(element));
  }

  /** The operations that {@link #findOperation} finds, by name. */
  public final Hashtable<String, Operation> operations = new Hashtable<String, Operation>();

  /** A new, empty body of values. */
  public RequestBody newBody()
  {
    return new RequestBody();
  }

  public Operation findOperation(String name)
  {
    return operations.get(name);
  }

  /**
   * Runs the named operation with the inputs; each row it gives is put into output and handed to the handler, and
   * attributes get the number of rows ("rows").
   */
  public void execute(String name, RequestBody input, ResultHandler handler, RequestBody output, RequestBody attributes)
  {
    Operation op = findOperation(name);
    if (op == null) throw new OperationException("rsb:operation", "No operation is named '" + name + "'.");
    List<SettingsStore> rows = run(null, op, input);
    hand(rows, handler, output);
    attributes.put("rows", String.valueOf(rows.size()));
  }

  /** Puts each row into output and hands it to the handler. */
  private void hand(List<SettingsStore> rows, ResultHandler handler, RequestBody output)
  {
    for (SettingsStore row : rows)
    {
      for (String key : output.names("")) output.remove(key);
      for (String key : row.names("")) output.put(key, row.get(key));
      handler.loadProfiles(this, output);
    }
  }

  /**
   * Runs the operation in a scope of the context's connection with the parameters as its inputs; the handler (if any)
   * is handed its rows and the cursor reads them.
   */
  public Cursor execute(ExecutionContext context, Operation op, Hashtable parameters, ResultHandler handler)
  {
    SettingsStore inputs = new SettingsStore();
    for (Object key : parameters.keySet()) inputs.put(key.toString(), String.valueOf(parameters.get(key)));
    List<SettingsStore> rows = run(context, op, inputs);
    if (handler != null) hand(rows, handler, newBody());
    TreeSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    for (SettingsStore row : rows) names.addAll(row.names(""));
    ColumnInfo[] columns = new ColumnInfo[names.size()];
    int i = 0;
    for (String column : names)
    {
      columns[i] = new ColumnInfo(i++, null, null, null, column, Types.VARCHAR, "varchar", 0, 0, false, false, false, true, true, false, false, null, null, null);
    }
    List<Object[]> values = new ArrayList<Object[]>();
    for (SettingsStore row : rows)
    {
      Object[] value = new Object[columns.length];
      for (i = 0; i < value.length; i++) value[i] = row.get(columns[i].getName());
      values.add(value);
    }
    return new RowListCursor(columns, values);
  }

  @SuppressWarnings("unchecked")
  private static List<SettingsStore> run(ExecutionContext context, Operation op, SettingsStore inputs)
  {
    ConnectionScope scope = new ConnectionScope((ConnectionContext) context);
    scope.run(op, inputs);
    List<SettingsStore> rows = (List<SettingsStore>) scope.peekObject("#rows");
    return rows != null ? rows : new ArrayList<SettingsStore>();
  }
}
