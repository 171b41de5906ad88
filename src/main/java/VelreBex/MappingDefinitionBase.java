package VelreBex;

import java.util.HashMap;
import java.util.Map;

/**
 * Views a connection keeps itself: names, each with the SELECT it stands for. A subclass reads them
 * (loadViews fills names and definitions) and, where it can, checks and writes a change of them
 * (applyChange: 0 CREATE, 1 ALTER, 2 DROP, with the view's query; none for DROP).
 */
abstract class MappingDefinitionBase implements ScriptRunnable
{
  static final int CREATE = 0;
  static final int ALTER = 1;
  static final int DROP = 2;

  protected final SqlConnection connection;
  protected String[] names;
  protected String[] definitions;
  // The definitions by name in upper case, made from names and definitions when first asked.
  protected Map<String, String> columnInfos;

  protected MappingDefinitionBase(SqlConnection connection)
  {
    this.connection = connection;
  }

  protected abstract void loadViews() throws Exception;

  protected abstract boolean applyChange(int commandType, String key, ExprNode2 rule) throws Exception;

  /** The names of the views. */
  public synchronized String[] getViewNames() throws Exception
  {
    loadViews();
    return names.clone();
  }

  /** The SELECT text of the view, null when there is no view of the name (any case). */
  public synchronized String getDefinition(String name) throws Exception
  {
    loadViews();
    if (columnInfos == null)
    {
      Map<String, String> byName = new HashMap<String, String>();
      for (int i = 0; i < names.length; i++)
      {
        byName.put(names[i].toUpperCase(), definitions[i]);
      }
      columnInfos = byName;
    }
    return name == null ? null : columnInfos.get(name.toUpperCase());
  }

  /** Creates (0), alters (1) or drops (2) the view. */
  public synchronized boolean change(int commandType, String key, ExprNode2 rule) throws Exception
  {
    return applyChange(commandType, key, rule);
  }
}
