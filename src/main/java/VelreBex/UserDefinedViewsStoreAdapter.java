package VelreBex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The program's own views (a cdata.jdbc.azuresynapse.IUserDefinedViewsStore: listViews, getView), reached
 * through reflection as the token store factory is: the connection's UserDefinedViewsStore property names
 * the class, made with its public no-argument constructor. The program's views are read, never changed.
 */
class UserDefinedViewsStoreAdapter extends MappingDefinitionBase
{
  static final String PROPERTY = "UserDefinedViewsStore";

  private final Object store;
  private final Method listViews;
  private final Method getView;

  UserDefinedViewsStoreAdapter(SqlConnection connection, Object store) throws NoSuchMethodException
  {
    super(connection);
    this.store = store;
    this.listViews = store.getClass().getMethod("listViews");
    this.getView = store.getClass().getMethod("getView", String.class);
    this.listViews.setAccessible(true);
    this.getView.setAccessible(true);
  }

  /** The connection's store, made once and kept in its scratch pad; null when the property names none. */
  static UserDefinedViewsStoreAdapter forConnection(SqlConnection connection) throws Exception
  {
    String className = connection.getProperty(PROPERTY);
    if (StringUtil.isNullOrEmpty(className))
    {
      return null;
    }
    ScratchPad scratchPad = connection.getScratchPad();
    UserDefinedViewsStoreAdapter views = (UserDefinedViewsStoreAdapter) scratchPad.get(PROPERTY);
    if (views == null)
    {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      Class<?> type;
      try
      {
        type = Class.forName(className.trim(), true, loader != null ? loader : UserDefinedViewsStoreAdapter.class.getClassLoader());
      }
      catch (ClassNotFoundException e)
      {
        throw ErrorFactory.create("CustomizedSchemaDataContext", "The UserDefinedViewsStore class could not be loaded: {0}",
            new Object[] { className.trim() });
      }
      views = new UserDefinedViewsStoreAdapter(connection, type.getConstructor().newInstance());
      scratchPad.put(PROPERTY, views);
    }
    return views;
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }

  // The program's store is asked each time: it may change its views.
  @Override
  protected void loadViews() throws Exception
  {
    List<?> list = (List<?>) call(listViews);
    names = new String[list == null ? 0 : list.size()];
    definitions = new String[names.length];
    for (int i = 0; i < names.length; i++)
    {
      names[i] = String.valueOf(list.get(i));
      definitions[i] = (String) call(getView, names[i]);
    }
    columnInfos = null;
  }

  @Override
  protected boolean applyChange(int commandType, String key, ExprNode2 rule) throws Exception
  {
    throw ErrorFactory.create("CustomizedSchemaDataContext",
        "The view {0} comes from the program's UserDefinedViewsStore, which cannot be changed.", new Object[] { key });
  }

  private Object call(Method method, Object... args) throws Exception
  {
    try
    {
      return method.invoke(store, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }
}
