package VelreBex;

/**
 * A connection property has a value the driver cannot use.
 */
public class PropertyException extends OperationException
{
  public PropertyException(String code, String message, Throwable cause) { super(code, message, cause); }
}
