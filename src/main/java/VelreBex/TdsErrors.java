package VelreBex;

/**
 * {@link ErrorFactory} for the login phases: what they raise is a failed login.
 */
public class TdsErrors extends ErrorFactory
{
  public static LoginFailedException create(String code, String text, Object[] args)
  {
    return new LoginFailedException(code, translate(text, args));
  }
}
