package VelreBex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The program's token store factory (a cdata.jdbc.azuresynapse.ITokenStoreFactory), reached through
 * reflection since the program may load that interface with another class loader than the driver's.
 * A connection names the factory's class in its TokenStoreFactory property (made with its public
 * no-argument constructor), or the program hands one to the driver (setTokenStoreFactory).
 */
class TokenStoreFactoryAdapter
{
  static final String PROPERTY = "TokenStoreFactory";

  private final Object factory;
  private final Method getStore;

  /**
   * @throws NoSuchMethodException when the object has no public getStore(String).
   */
  TokenStoreFactoryAdapter(Object factory) throws NoSuchMethodException
  {
    this.factory = factory;
    this.getStore = factory.getClass().getMethod("getStore", String.class);
    this.getStore.setAccessible(true);
  }

  /** The connection's factory: the class its property names, else the program's; null for none. */
  static TokenStoreFactoryAdapter forConnection(ConnectionContext connection) throws Exception
  {
    String className = connection.getProperty(PROPERTY);
    if (StringUtil.isNullOrEmpty(className))
    {
      return SqlConnection.tokenStoreFactory;
    }
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    Class<?> type = Class.forName(className.trim(), true, loader != null ? loader : TokenStoreFactoryAdapter.class.getClassLoader());
    return new TokenStoreFactoryAdapter(type.getConstructor().newInstance());
  }

  /** The program's store of the name. */
  TokenStoreAdapter getStore(String name) throws Exception
  {
    try
    {
      return new TokenStoreAdapter(getStore.invoke(factory, name));
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }
}
