package VelreBex;

/**
 * An error reading or writing the TDS protocol, with its error code.
 */
public class TdsException extends ErrorCodeException
{
  public TdsException(int errorCode, String message) { super(errorCode, message); }
}
