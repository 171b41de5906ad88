package VelreBex;

/**
 * The data connection cannot go on in its present state.
 */
public class ContextException extends OperationException
{
  public ContextException(String code, String message) { super(code, message); }
}
