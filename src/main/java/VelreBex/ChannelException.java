package VelreBex;

/**
 * An error of a channel component; its static helpers describe any exception.
 */
public class ChannelException extends ErrorCodeException
{
  public ChannelException(int errorCode, String message) { super(errorCode, message); }

  /** The message of the exception, or its class name when it has none. */
  public static String formatMessage(Exception e)
  {
    return e.getMessage() == null ? e.getClass().getName() : e.getMessage();
  }
}
