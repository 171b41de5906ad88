package VelreBex;

/**
 * The server does not support a feature the login needs.
 */
public class FeatureNotSupportedException extends OperationException
{
  public FeatureNotSupportedException(String code, String message) { super(code, message); }
}
