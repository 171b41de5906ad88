package VelreBex;

import java.lang.reflect.Method;

/**
 * The program's token store factory (a cdata.jdbc.azuresynapse.ITokenStoreFactory), reached through
 * reflection since the program may load that interface with another class loader than the driver's.
 */
class TokenStoreFactoryAdapter
{
  private final Object factory;
  private final Method getStore;

  /**
   * @throws NoSuchMethodException when the object has no public getStore(String).
   */
  TokenStoreFactoryAdapter(Object factory) throws NoSuchMethodException
  {
    this.factory = factory;
    this.getStore = factory.getClass().getMethod("getStore", String.class);
  }
}
