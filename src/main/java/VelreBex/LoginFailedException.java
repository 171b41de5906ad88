package VelreBex;

/**
 * The server or the client refused the login.
 */
public class LoginFailedException extends OperationException
{
  public LoginFailedException(String code, String message) { super(code, message); }
}
