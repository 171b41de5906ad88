package VelreBex;

/** A function an evaluated call hands its argument values to, by the call's name. */
interface Function
{
  Object invoke(String name, Object[] args) throws Exception;

  /** The type of the result of a call of this name. */
  DataTypeInfo getTypeInfo(String name) throws Exception;
}
