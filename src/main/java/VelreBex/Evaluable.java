package VelreBex;

/**
 * A formatter of the script engine: it formats one value, or an ordinal list of values, with its parameters.
 * A formatter implements one of the two forms; the other hands on to it.
 */
interface Evaluable
{
  default String evaluate(String value, String[] params) throws RemoteException
  {
    return evaluate(new String[] { value }, params);
  }

  /** A list formatter takes the whole list; a one-value formatter takes a list of one. */
  default String evaluate(String[] values, String[] params) throws RemoteException
  {
    if (values == null || values.length != 1)
      throw ErrorFactory.create(StringUtil.getClassName(this), "The formatter takes one value.", new Object[0]);
    return evaluate(values[0], params);
  }
}
