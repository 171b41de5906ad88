package VelreBex;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON document the JSON functions select values from by JSON path (json-path evaluates the paths). The document
 * text is its script; options are kept as Name=Value.
 */
final class ScriptEngine
{
  private final Object owner;
  private final Map<String, String> options = new HashMap<String, String>();
  private boolean enabled;
  private String script;
  private Object document;
  private Object selected;

  ScriptEngine(Object owner) { this.owner = owner; }

  void setEnabled(boolean enabled) { this.enabled = enabled; }

  boolean isEnabled() { return enabled; }

  void setOption(String option)
  {
    int eq = option.indexOf('=');
    options.put(eq < 0 ? option.trim() : option.substring(0, eq).trim(), eq < 0 ? "" : option.substring(eq + 1).trim());
  }

  void setScript(String script)
  {
    this.script = script;
    this.document = null;
    this.selected = null;
  }

  /** Parses the document. */
  void run() throws OperationException
  {
    if (!enabled) throw ErrorFactory.create("Script", "The script engine is not enabled.", new Object[0]);
    document = Configuration.defaultConfiguration().jsonProvider().parse(script);
  }

  private Object document() throws OperationException
  {
    if (document == null) run();
    return document;
  }

  boolean hasPath(String path) throws OperationException
  {
    try
    {
      JsonPath.read(document(), path);
      return true;
    }
    catch (PathNotFoundException e)
    {
      return false;
    }
  }

  void select(String path) throws OperationException { selected = JsonPath.read(document(), path); }

  /** The number of items of the selected array or object; a single value counts one. */
  int getCount()
  {
    if (selected instanceof List) return ((List<?>) selected).size();
    if (selected instanceof Map) return ((Map<?, ?>) selected).size();
    return selected == null ? 0 : 1;
  }

  /** The selected value as text. */
  String getValue() { return selected == null ? null : selected.toString(); }
}
