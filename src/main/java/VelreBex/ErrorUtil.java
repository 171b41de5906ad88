package VelreBex;

/**
 * {@link ErrorFactory} under the name the TDS session uses.
 */
public class ErrorUtil extends ErrorFactory
{
  public static OperationException createException(String code, String text, Object[] args)
  {
    return create(code, text, args);
  }
}
