package VelreBex;

/** A formatter written as a function of the value text and its parameters. */
interface StringFunction extends Evaluable
{
  String apply(String input, String[] args) throws OperationException;

  @Override
  default String evaluate(String value, String[] params) throws RemoteException { return apply(value, params); }
}
