package VelreBex;

/** A formatter of its arguments: the values, then the parameters, as one list. */
abstract class ArgumentsFunction implements Evaluable
{
  public abstract String evaluateArgs(String[] arguments) throws RemoteException;

  @Override
  public String evaluate(String[] values, String[] params) throws RemoteException
  {
    int p = params == null ? 0 : params.length;
    String[] arguments = java.util.Arrays.copyOf(values, values.length + p);
    if (p > 0) System.arraycopy(params, 0, arguments, values.length, p);
    return evaluateArgs(arguments);
  }
}
