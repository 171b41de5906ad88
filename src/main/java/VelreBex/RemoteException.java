package VelreBex;

/**
 * An error reported by a remote service or an operation, with its code.
 */
public class RemoteException extends RuntimeException
{
  private final String code;

  public RemoteException(String code, String message) { this(code, message, null); }

  public RemoteException(String code, String message, Throwable cause)
  {
    super(message, cause);
    this.code = code;
  }

  public String getCode() { return code; }
}
