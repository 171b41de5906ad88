package VelreBex;

/**
 * A session could not be brought up, for the reason given as the cause.
 */
public class ConnectionException extends OperationException
{
  public ConnectionException(String code, Throwable cause) { super(code, StringUtil.toMessage(cause), cause); }
}
