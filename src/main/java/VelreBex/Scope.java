package VelreBex;

/**
 * The scope a statement is evaluated in: its variables (the {@link VariableScope} objects), the converter of its
 * values and the functions its calls name.
 */
interface Scope extends VariableScope
{
  default Object get(String name) throws RemoteException { return getObject(name); }

  default void put(String name, Object value) throws RemoteException { setObject(name, value); }

  TypeConverter getConverter();

  /** The function that evaluates calls of this name, or null. */
  Function getFunction(String name);
}
