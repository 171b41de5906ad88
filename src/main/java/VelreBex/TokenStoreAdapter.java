package VelreBex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jose4j.json.JsonUtil;

/**
 * The program's token store (a cdata.jdbc.azuresynapse.ITokenStore), reached through reflection: the
 * connection's OAuth* tokens are kept in it as one JSON text under the connection's key, read and
 * written while its lock on that key is held.
 */
class TokenStoreAdapter
{
  static final String[] TOKEN_PROPERTIES = DriverInfo2.getOAuthPropertyNames();
  /** How long a lock may be held (seconds). */
  private static final int LOCK_SECONDS = 60;

  private final Object store;

  TokenStoreAdapter(Object store)
  {
    this.store = store;
  }

  /** The store of the connection's token store factory, or null when it has none. */
  static TokenStoreAdapter forConnection(ConnectionContext connection) throws Exception
  {
    TokenStoreFactoryAdapter factory = TokenStoreFactoryAdapter.forConnection(connection);
    return factory == null ? null : factory.getStore(DriverInfo2.productName);
  }

  /** The key of the connection's tokens: its AuthScheme, its user (or client) and tenant. */
  static String keyOf(ConnectionContext connection)
  {
    return connection.getProperty("AuthScheme") + ":" + ExceptionFormatter.ifEmpty(connection.getProperty("User"), connection.getProperty("OAuthClientId"))
        + "@" + ExceptionFormatter.ifEmpty(connection.getProperty(ConnectionKeys.AZURE_TENANT), "organizations");
  }

  void acquireLock(String key) throws Exception
  {
    call("acquireLock", new Class<?>[] { String.class, int.class }, key, LOCK_SECONDS);
  }

  void releaseLock(String key) throws Exception
  {
    call("releaseLock", new Class<?>[] { String.class }, key);
  }

  /** Sets the connection's OAuth* properties from the store, when it holds tokens under the key. */
  void load(String key, ConnectionContext connection) throws Exception
  {
    Object text = call("readToken", new Class<?>[] { String.class }, key);
    if (text == null || text.toString().isEmpty()) return;
    Map<String, Object> tokens = JsonUtil.parseJson(text.toString());
    for (String name : TOKEN_PROPERTIES)
    {
      Object value = tokens.get(name);
      connection.setProperty(name, value == null ? null : value.toString());
    }
  }

  void save(String key, ConnectionContext connection) throws Exception
  {
    Map<String, Object> tokens = new LinkedHashMap<String, Object>();
    for (String name : TOKEN_PROPERTIES)
    {
      String value = connection.getProperty(name);
      if (value != null) tokens.put(name, value);
    }
    call("writeToken", new Class<?>[] { String.class, String.class }, key, JsonUtil.toJson(tokens));
  }

  private Object call(String name, Class<?>[] types, Object... args) throws Exception
  {
    Method method = store.getClass().getMethod(name, types);
    method.setAccessible(true);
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
