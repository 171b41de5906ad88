package VelreBex;

/**
 * A failure that the driver itself reports, with its code (the failover connection's lost session).
 */
public class DriverException extends OperationException
{
  public DriverException(String code, String message) { super(code, message); }
}
