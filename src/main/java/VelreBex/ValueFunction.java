package VelreBex;

/** A formatter of one value. */
abstract class ValueFunction implements Evaluable
{
  public abstract String evaluateValue(String value, String[] params) throws RemoteException;

  @Override
  public String evaluate(String value, String[] params) throws RemoteException { return evaluateValue(value, params); }
}
