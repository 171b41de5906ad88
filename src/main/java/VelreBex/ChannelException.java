package VelreBex;

/**
 * An error of a channel component; its static helpers describe any exception.
 */
public class ChannelException extends ErrorCodeException
{
  public ChannelException(int errorCode, String message) { super(errorCode, message); }
}
