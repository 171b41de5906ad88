package VelreBex;

/**
 * An operation that failed, with the code of the failure.
 */
public class OperationException extends RemoteException
{
  public OperationException(String code, String message) { super(code, message); }

  public OperationException(String code, String message, Throwable cause) { super(code, message, cause); }
}
